/*
 * Click handler that locks the crop view to a fixed aspect ratio of 1.0, clears the ratio
 * selection and then selects only the 1:1 label, refreshes the label colours, and sets the
 * plugin's cropApplied flag.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class CropRatio11Listener implements View.OnClickListener {

  private final CropPlugin plugin;

  @Override
  public final void onClick(View view) {
    plugin.gestureCropImageView.setFixedRatio(true);
    plugin.gestureCropImageView.setFixedAspsectRatio(1.0F);
    plugin.clearRatioSelection();
    plugin.tvRatio11.setSelected(true);
    plugin.updateRatioColors();
    plugin.cropApplied = true;
  }

  private CropRatio11Listener(CropPlugin plugin) {this.plugin = plugin;}

  public static View.OnClickListener create(CropPlugin plugin) {
    return new CropRatio11Listener(plugin);
  }
}
