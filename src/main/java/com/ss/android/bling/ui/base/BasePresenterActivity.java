/*
 * A presenter-typed BaseActivity subclass that adds no behavior of its own.
 */
package com.ss.android.bling.ui.base;

public class BasePresenterActivity<PresenterType, ScreenType extends BaseScreen>
    extends BaseActivity {

  @Override protected void onDestroy() {
    super.onDestroy();
  }
}
