/*
 * Rx error callback for an ArtPlugin load; the incoming value is cast to Throwable, so this
 * belongs only in the error slot of a subscription.
 */
package com.ss.android.bling.editor.plugins;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

/**
 * Shows the error message and passes the progress dialog to AppHelpers.dismissSafely.
 */
final class ArtLoadErrorAction implements Action1
{
	private final ArtPlugin plugin;

	@Override public final void call(Object p)
	{
		ArtPlugin plugin = this.plugin;
		Throwable throwable = (Throwable) p;

		// The context comes from rootView, so the plugin's layout must be inflated before any
		// error can arrive here.
		Toast.makeText(plugin.rootView.getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
		AppHelpers.dismissSafely(plugin.progressDialog);
	}

	ArtLoadErrorAction(ArtPlugin plugin) { this.plugin = plugin; }
}
