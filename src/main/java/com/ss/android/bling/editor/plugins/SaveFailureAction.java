/*
 * Save error callback that shows a fixed failure toast; it ignores the incoming error value and
 * does not touch the progress dialog.
 */
package com.ss.android.bling.editor.plugins;

import android.widget.Toast;

import rx.functions.Action1;

final class SaveFailureAction implements Action1
{
	private final ArtPlugin plugin;

	@Override public final void call(Object p)
	{
		ArtPlugin plugin = this.plugin;
		Toast.makeText(plugin.rootView.getContext(), "保存文件失败!", Toast.LENGTH_LONG).show();
	}

	SaveFailureAction(ArtPlugin plugin) { this.plugin = plugin; }
}
