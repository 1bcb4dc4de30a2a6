/*
 * Callbacks a BasePlugin2 sends to its host; when canRecycleBitmap returns false, recycleBitmap
 * leaves that bitmap alone.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Bitmap;

import com.ss.android.bling.editor.action.EditorAction;

public interface PluginListener
{
	void onSaveRequested();

	void onRefreshRequested();

	void onActionRequested(EditorAction action);

	boolean canRecycleBitmap(Bitmap bitmap);
}
