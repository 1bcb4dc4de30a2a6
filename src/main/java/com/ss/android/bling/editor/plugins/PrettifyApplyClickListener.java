/*
 * Click listener that calls show on the PrettifyPlugin for every click and ignores the view;
 * instances are built only through create.
 */
package com.ss.android.bling.editor.plugins;

import android.view.View;

final class PrettifyApplyClickListener implements View.OnClickListener
{
	private final PrettifyPlugin plugin;

	@Override public final void onClick(View v) { this.plugin.show(); }

	private PrettifyApplyClickListener(PrettifyPlugin plugin) { this.plugin = plugin; }

	public static View.OnClickListener create(PrettifyPlugin plugin) { return new PrettifyApplyClickListener(plugin); }
}
