/*
 * Handles an error from an ArtPlugin request by showing the throwable's message in a long toast,
 * then dismissing the plugin's progress dialog through AppHelpers.dismissSafely.
 */
package com.ss.android.bling.editor.plugins;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

/*package*/ final class ProgressErrorHandler implements Action1 {
  private final ArtPlugin plugin;

  @Override public final void call(final Object value) {
    final ArtPlugin artPlugin = this.plugin;
    final Throwable throwable1 = (Throwable)value;
    Toast.makeText(artPlugin.rootView.getContext(), throwable1.getMessage(), Toast.LENGTH_LONG).show();
    AppHelpers.dismissSafely(artPlugin.progressDialog);
  }

  ProgressErrorHandler(final ArtPlugin plugin) {
    super();
    this.plugin = plugin;
  }
}
