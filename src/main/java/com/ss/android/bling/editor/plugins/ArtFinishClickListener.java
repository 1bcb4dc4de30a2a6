/*
 * Click listener that forwards every click to the plugin's onCancel method and ignores the clicked
 * view; instances are built only through create.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class ArtFinishClickListener implements View.OnClickListener
{
	private final ArtPlugin plugin;

	@Override public final void onClick(View v)
	{
		this.plugin.onCancel();
	}

	private ArtFinishClickListener(ArtPlugin plugin) { this.plugin = plugin; }

	public static View.OnClickListener create(ArtPlugin plugin) { return new ArtFinishClickListener(plugin); }
}
