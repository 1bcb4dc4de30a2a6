/*
 * Rx action that prepares the crop plugin: it renders the current edits without any CropAction
 * onto the source bitmap, loads that image and the latest CropAction into the plugin, resets the
 * ratio choice to free, and animates the crop editor in.
 */
package com.ss.android.bling.editor;

import android.graphics.Bitmap;

import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.plugins.CropPlugin;

import rx.functions.Action1;

final class CropBitmapAction implements Action1 {

    private final EditorActivity object;

    @Override public final void call(Object o) {
        EditorActivity activity = this.object;
        // Reloads from previewPath and mediaPath when the source is absent or recycled, so the
        // render below gets a live bitmap.
        if (activity.sourceBitmap == null || activity.sourceBitmap.isRecycled()) {
            activity.sourceBitmap = BitmapUtils.loadBitmapSafely(activity.previewPath, activity.mediaPath);
        }
        // Render all actions except the crop itself
        Bitmap bitmap = activity.applyFilteredActions(activity.sourceBitmap, new Class[] { CropAction.class });
        // Falls back to the unedited source when rendering yields nothing usable.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = activity.sourceBitmap;
        }
        CropAction action = activity.editActions.findLastByClass(CropAction.class);
        activity.cropPlugin.onActionChanged(action);
        CropPlugin cropPlugin = activity.cropPlugin;
        cropPlugin.bitmap = bitmap;
        cropPlugin.gestureCropImageView.setImageBitmap(bitmap);
        cropPlugin.clearRatioSelection();
        cropPlugin.updateRatioColors();
        cropPlugin.tvRatioFree.setSelected(true);
        cropPlugin.animateEditor(true);
        (new Object[1])[0] = cropPlugin.name;
    }

    CropBitmapAction(EditorActivity activity) {
        this.object = activity;
    }
}
