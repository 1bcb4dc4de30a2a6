/*
 * Click listener that forwards every click to the plugin's confirm method and ignores the clicked
 * view; instances are built only through create.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class ArtCancelClickListener implements View.OnClickListener
{
	private final ArtPlugin plugin;

	@Override public final void onClick(View v)
	{
		this.plugin.confirm();
	}

	private ArtCancelClickListener(ArtPlugin plugin) { this.plugin = plugin; }

	public static View.OnClickListener create(ArtPlugin plugin) { return new ArtCancelClickListener(plugin); }
}
