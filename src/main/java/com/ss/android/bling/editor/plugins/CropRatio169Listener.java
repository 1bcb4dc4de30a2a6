/*
 * Click handler that locks the crop view to a fixed aspect ratio of 1.77, clears the ratio
 * selection and then selects only the 16:9 label, refreshes the label colours, and sets
 * cropApplied.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class CropRatio169Listener implements View.OnClickListener {

  private final CropPlugin plugin;

  @Override
  public final void onClick(View view) {
    plugin.gestureCropImageView.setFixedRatio(true);
    plugin.gestureCropImageView.setFixedAspsectRatio(1.77F);
    plugin.clearRatioSelection();
    plugin.tvRatio169.setSelected(true);
    plugin.updateRatioColors();
    plugin.cropApplied = true;
  }

  private CropRatio169Listener(CropPlugin plugin) {this.plugin = plugin;}

  public static View.OnClickListener create(CropPlugin plugin) {
    return new CropRatio169Listener(plugin);
  }
}
