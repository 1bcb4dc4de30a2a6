package com.ss.android.bling.editor.plugins;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

/**
 * Shows a fixed network error toast and passes the progress dialog to AppHelpers.dismissSafely. The
 * throwable's message is not shown to the user.
 */
final class NetworkErrorAction implements Action1
{
	private final ArtPlugin plugin;

	@Override public final void call(Object p)
	{
		ArtPlugin plugin = this.plugin;
		Throwable throwable = (Throwable) p;

		Toast.makeText(plugin.rootView.getContext(), "网络故障，请检查网络设置",
				Toast.LENGTH_LONG).show();

		throwable.printStackTrace();
		AppHelpers.dismissSafely(plugin.progressDialog);
	}

	NetworkErrorAction(ArtPlugin plugin) { this.plugin = plugin; }
}
