/*
 * Selects a filter row from code: it writes the adapter's selectedPosition, rebinds all rows and
 * scrolls the list to that position; unlike a tap, it emits nothing on selectionEvents.
 */
package com.ss.android.bling.editor.plugins;

public final class PrettifySelectRunnable implements Runnable
{
	private final PrettifyPlugin plugin;
	private final int position;

	@Override public final void run()
	{
		PrettifyPlugin plugin = this.plugin;
		int position = this.position;
		plugin.filterAdapter.selectedPosition = position;
		plugin.filterAdapter.notifyDataSetChanged();
		plugin.scrollToFilter(position, false);
	}

	private PrettifySelectRunnable(PrettifyPlugin plugin, int position)
	{
		this.plugin = plugin;
		this.position = position;
	}

	public static Runnable create(PrettifyPlugin plugin, int position)
	{
		return new PrettifySelectRunnable(plugin, position);
	}
}
