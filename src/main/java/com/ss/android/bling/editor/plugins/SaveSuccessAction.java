package com.ss.android.bling.editor.plugins;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.ui.base.BaseActivity;

import java.io.File;

import rx.functions.Action1;

/**
 * After a save, passes the file path to AppHelpers.scanMediaFile, opens the main activity with the
 * image URI, clears the bitmap cache and finishes the editor.
 */
final class SaveSuccessAction implements Action1
{
	private final ArtPlugin plugin;

	@Override public final void call(Object p)
	{
		BasePlugin2 plugin = this.plugin;
		File file = (File) p;

		Toast.makeText(plugin.rootView.getContext(), "保存成功", Toast.LENGTH_LONG).show();
		AppHelpers.scanMediaFile(plugin.rootView.getContext(), file.getPath());

		Intent intent = new Intent();
		intent.setClassName(plugin.rootView.getContext(),
				"com.ss.android.article.lite.activity.MainActivity");
		intent.putExtra("image_uri", Uri.fromFile(file));
		plugin.rootView.getContext().startActivity(intent);

		// The cache is cleared before finish so the editor's bitmaps are not held after it closes.
		com.ss.android.bling.image.transform.BitmapCache.clearCache();
		if (plugin.rootView.getContext() instanceof BaseActivity)
		{
			((BaseActivity) plugin.rootView.getContext()).finish();
		}
	}

	SaveSuccessAction(ArtPlugin plugin) { this.plugin = plugin; }
}
