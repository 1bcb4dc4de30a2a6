package com.ss.android.bling.editor.plugins;

import android.widget.Toast;

import bolts.AppLinkNavigation;

import rx.functions.Action1;

/**
 * Same handling as ArtLoadErrorAction: it toasts the message and passes the progress dialog to
 * AppLinkNavigation.dismissSafely.
 */
final class ErrorToastAction implements Action1
{
	private final ArtPlugin plugin;

	@Override public final void call(Object p)
	{
		ArtPlugin plugin = this.plugin;
		Throwable throwable = (Throwable) p;

		Toast.makeText(plugin.rootView.getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
		AppLinkNavigation.dismissSafely(plugin.progressDialog);
	}

	ErrorToastAction(ArtPlugin plugin) { this.plugin = plugin; }
}
