/*
 * Shows the contrast layout for any nonzero beauty level and hides it at level 0, where there is
 * no effect to compare against.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;
import com.ss.android.bling.editor.view.BeautyLevelBar;

/*package*/ final class ContrastVisibilityListener implements BeautyLevelBar.LevelChangeListener {
  private final BeautyPlugin plugin;

  @Override public final void onLevelChanged(final int level) {
    this.plugin.contrastLayout.setVisibility((level == 0) ? View.GONE : View.VISIBLE);
  }

  ContrastVisibilityListener(final BeautyPlugin plugin) {
    super();
    this.plugin = plugin;
  }
}
