/*
 * Click handler that forwards every click to the bound CropPlugin's applyCrop(); the static create
 * factory ties one listener to one plugin.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class CropConfirmListener implements View.OnClickListener {

  private final CropPlugin plugin;

  private CropConfirmListener(CropPlugin plugin) {this.plugin = plugin;}

  public static View.OnClickListener create(CropPlugin plugin) {
    return new CropConfirmListener(plugin);
  }

  @Override public final void onClick(View view) {
    plugin.applyCrop();
  }
}
