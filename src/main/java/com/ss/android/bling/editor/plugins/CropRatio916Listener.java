/*
 * Click handler that locks the crop view to a fixed aspect ratio of 0.56, clears the ratio
 * selection and then selects only the 9:16 label, refreshes the label colours, and sets
 * cropApplied.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class CropRatio916Listener implements View.OnClickListener {

  private final CropPlugin plugin;

  @Override
  public final void onClick(View view) {
    plugin.gestureCropImageView.setFixedRatio(true);
    plugin.gestureCropImageView.setFixedAspsectRatio(0.56F);
    plugin.clearRatioSelection();
    plugin.tvRatio916.setSelected(true);
    plugin.updateRatioColors();
    plugin.cropApplied = true;
  }

  private CropRatio916Listener(CropPlugin plugin) {this.plugin = plugin;}

  public static View.OnClickListener create(CropPlugin plugin) {
    return new CropRatio916Listener(plugin);
  }
}
