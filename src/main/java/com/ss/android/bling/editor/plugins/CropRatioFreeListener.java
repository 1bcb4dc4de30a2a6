/*
 * Click handler that turns off the fixed ratio, passes 0.0 as the ratio, and selects only the free
 * label. Unlike the fixed-ratio listeners, it leaves cropApplied unchanged.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class CropRatioFreeListener implements View.OnClickListener {

  private final CropPlugin plugin;

  @Override
  public final void onClick(View view) {
    plugin.gestureCropImageView.setFixedRatio(false);
    plugin.gestureCropImageView.setFixedAspsectRatio(0.0F);
    plugin.clearRatioSelection();
    plugin.tvRatioFree.setSelected(true);
    plugin.updateRatioColors();
  }

  private CropRatioFreeListener(CropPlugin plugin) {this.plugin = plugin;}

  public static View.OnClickListener create(CropPlugin plugin) {
    return new CropRatioFreeListener(plugin);
  }
}
