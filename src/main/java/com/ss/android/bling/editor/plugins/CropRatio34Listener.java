/*
 * Click handler that locks the crop view to a fixed aspect ratio of 0.75, clears the ratio
 * selection and then selects only the 3:4 label, refreshes the label colours, and sets
 * cropApplied.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class CropRatio34Listener implements View.OnClickListener {

  private final CropPlugin plugin;

  @Override
  public final void onClick(View view) {
    plugin.gestureCropImageView.setFixedRatio(true);
    plugin.gestureCropImageView.setFixedAspsectRatio(0.75F);
    plugin.clearRatioSelection();
    plugin.tvRatio34.setSelected(true);
    plugin.updateRatioColors();
    plugin.cropApplied = true;
  }

  private CropRatio34Listener(CropPlugin plugin) {this.plugin = plugin;}

  public static View.OnClickListener create(CropPlugin plugin) {
    return new CropRatio34Listener(plugin);
  }
}
