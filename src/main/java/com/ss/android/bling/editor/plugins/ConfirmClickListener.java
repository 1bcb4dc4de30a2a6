/*
 * Sends a click on the beauty panel's confirm button to BeautyPlugin.confirm, which dispatches the
 * chosen level as a BeautyAction and hides the panel.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

/*package*/ final class ConfirmClickListener implements View.OnClickListener {
  private final BeautyPlugin plugin;

  private ConfirmClickListener(final BeautyPlugin plugin) {
    super();
    this.plugin = plugin;
  }

  public static View.OnClickListener create(final BeautyPlugin plugin) {
    return new ConfirmClickListener(plugin);
  }

  @Override public final void onClick(final View view) {
    this.plugin.confirm();
  }
}
