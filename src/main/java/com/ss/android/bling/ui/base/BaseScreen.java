/*
 * A screen base class whose constructor creates an EventConnector without keeping it.
 */
package com.ss.android.bling.ui.base;

public class BaseScreen {

  public BaseScreen() {
    new solid.rx.EventConnector();
  }

}
