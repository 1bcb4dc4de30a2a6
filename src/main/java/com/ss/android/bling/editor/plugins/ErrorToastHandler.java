/*
 * Handles an error from an ArtPlugin request. It dismisses the plugin's progress dialog first,
 * then shows the throwable's message in a long toast.
 */
package com.ss.android.bling.editor.plugins;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

/*package*/ final class ErrorToastHandler implements Action1 {
  private final ArtPlugin plugin;

  @Override public final void call(final Object value) {
    final ArtPlugin artPlugin = this.plugin;
    final Throwable throwable1 = (Throwable)value;
    AppHelpers.dismissSafely(artPlugin.progressDialog);
    Toast.makeText(artPlugin.rootView.getContext(), throwable1.getMessage(), Toast.LENGTH_LONG).show();
  }

  ErrorToastHandler(final ArtPlugin plugin) {
    super();
    this.plugin = plugin;
  }
}
