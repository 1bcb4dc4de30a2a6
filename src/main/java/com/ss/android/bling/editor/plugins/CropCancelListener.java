/*
 * Click handler that forwards every click to the bound CropPlugin's reset(); the static create
 * factory ties one listener to one plugin.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class CropCancelListener implements View.OnClickListener {

  private final CropPlugin plugin;

  private CropCancelListener(CropPlugin plugin) {this.plugin = plugin;}

  public static View.OnClickListener create(CropPlugin plugin) {
    return new CropCancelListener(plugin);
  }

  @Override public final void onClick(View view) {
    plugin.reset();
  }
}
