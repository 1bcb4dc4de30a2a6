/*
 * Closes the art plugin when its dialog is cancelled, for example by the back key or a touch
 * outside it, by calling ArtPlugin.onClose.
 */
package com.ss.android.bling.editor.plugins;

import android.content.DialogInterface;

/*package*/ final class CancelListener implements DialogInterface.OnCancelListener {
  private final ArtPlugin plugin;

  private CancelListener(final ArtPlugin plugin) {
    super();
    this.plugin = plugin;
  }

  public static DialogInterface.OnCancelListener create(final ArtPlugin plugin) {
    return new CancelListener(plugin);
  }

  @Override public final void onCancel(final DialogInterface dialog) {
    this.plugin.onClose();
  }
}
