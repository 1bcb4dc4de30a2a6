package com.ss.android.bling.editor;

import android.graphics.Bitmap;

import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.plugins.CropPlugin;

import rx.functions.Action1;

/**
 * Opens the crop tool on the image rendered with every action except the crop.
 */
final class CropBitmapAction implements Action1 {

    private final EditorActivity object;

    @Override public final void call(Object o) {
        EditorActivity activity = this.object;
        // Reloads the original when it is missing or was recycled.
        if (activity.originalBitmap == null || activity.originalBitmap.isRecycled()) {
            activity.originalBitmap = BitmapLoader.load(activity.bitmapSize, activity.imagePath);
        }
        // Render all actions except the crop itself
        Bitmap bitmap = activity.applyActions(activity.originalBitmap, new Class[] { CropAction.class });
        // Falls back to the original when rendering gave nothing.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = activity.originalBitmap;
        }
        CropAction action = (CropAction) activity.actionList.findAction(CropAction.class);
        activity.cropPlugin.bindAction(action);
        CropPlugin cropPlugin = activity.cropPlugin;
        cropPlugin.bitmap = bitmap;
        cropPlugin.gestureCropImageView.setImageBitmap(bitmap);
        // Each open starts from ratio index 0 with free ratio shown as selected.
        cropPlugin.selectRatio(0);
        cropPlugin.resetState();
        cropPlugin.tvRatioFree.setSelected(true);
        cropPlugin.setVisible(true);
        (new Object[1])[0] = cropPlugin.name;
    }

    CropBitmapAction(EditorActivity activity) {
        this.object = activity;
    }
}
