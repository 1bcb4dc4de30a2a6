/*
 * Finishes a save once the edited image exists at outputPath by copying EXIF data from the source,
 * stamping the date and time, and dismissing the save dialog. A source of 1 then adds the output
 * to the gallery and hands it to the home activity. Any other source loads the output into the art
 * plugin for further editing.
 */
package com.ss.android.bling.editor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.bumptech.glide.Glide;
import com.ss.android.bling.bling.MediaBlingTask;
import com.ss.android.bling.editor.plugins.ArtPlugin;
import com.ss.android.bling.editor.plugins.ArtPlugin$1;
import com.ss.android.bling.utils.ExifEditor;
import com.ss.android.bling.utils.MediaInfo;

import java.io.File;

import rx.Observable;

import solid.rx.LoggingSubscriber;
import solid.util.FileUtils2;

final class PathResultRunnable implements Runnable {

    private final EditorActivity activity;
    private final int sourceType;

    private PathResultRunnable(EditorActivity a, int source) {
        activity = a;
        sourceType = source;
    }

    public static Runnable create(EditorActivity a, int source) { return new PathResultRunnable(a, source); }

    @Override public final void run() {
        EditorActivity a = activity;
        int source = sourceType;
        ExifEditor.copyExifMetadata(a.mediaPath, a.outputPath, "");
        // This runs after the copy, so the stamp is the last metadata write.
        ExifEditor.stampDateTime(a.outputPath);
        a.dismissSaveDialog(false);
        if (source == 1) {
            // Nothing here waits on the scan, and its result only reaches LoggingSubscriber.
            Observable observable = AppHelpers.scanIntoGallery(a, a.outputPath, AppHelpers.mediaOf(a.mediaPath));
            observable.subscribe(new LoggingSubscriber());
            Intent toHome = new Intent();
            toHome.setClassName(a, "com.ss.android.article.lite.activity.MainActivity");
            toHome.putExtra("image_uri", Uri.fromFile(new File(a.outputPath)));
            a.startActivity(toHome);
            // The editor finishes right after starting the home activity, which receives the
            // output as a file URI.
            a.finish();
        } else {
            MediaInfo info = AppHelpers.mediaOf(a.outputPath);
            ArtPlugin plugin = a.artPlugin;
            plugin.mediaInfo = info;
            plugin.showProgress();
            // A null result from mediaOf, or an image type other than JPEG or PNG, only shows a
            // toast.
            if (plugin.mediaInfo == null) {
                Toast.makeText(plugin.rootView.getContext(), "\u8def\u5f84\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
            } else {
                String mimeType = FileUtils2.getMimeType(plugin.mediaInfo.path);
                if (!TextUtils.equals(mimeType, "image/jpeg") && !TextUtils.equals(mimeType, "image/png")) {
                    Toast.makeText(plugin.rootView.getContext(), "\u6587\u4ef6\u683c\u5f0f\u4e0d\u652f\u6301", Toast.LENGTH_SHORT).show();
                } else {
                    plugin.templateManager = new MediaBlingTask(plugin.rootView.getContext(), plugin.mediaInfo);
                    Glide.with(plugin.rootView.getContext()).load(plugin.mediaInfo.uri).listener(new ArtPlugin$1(plugin)).into(plugin.ivContent);
                    // Selection and scroll are reset to the first template for the new image.
                    plugin.adapter.selectedPosition = 0;
                    plugin.recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }
            // This runs on every branch, including the toast cases.
            plugin.animateEditor(true);
        }
    }
}
