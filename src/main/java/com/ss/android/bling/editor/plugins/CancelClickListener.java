/*
 * Sends a click on the beauty panel's cancel button to BeautyPlugin.cancel, which goes through
 * markDirty and plays the hide animation unless one is already running.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

/*package*/ final class CancelClickListener implements View.OnClickListener {
  private final BeautyPlugin plugin;

  private CancelClickListener(final BeautyPlugin plugin) {
    super();
    this.plugin = plugin;
  }

  public static View.OnClickListener create(final BeautyPlugin plugin) {
    return new CancelClickListener(plugin);
  }

  @Override public final void onClick(final View view) {
    this.plugin.cancel();
  }
}
