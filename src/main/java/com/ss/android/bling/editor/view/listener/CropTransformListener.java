/*
 * Turns both kinds of TransformImageView change, scale and rotate, into the same static
 * CropPlugin.markCropApplied call for the plugin given at construction.
 */
package com.ss.android.bling.editor.view.listener;

import com.ss.android.bling.editor.plugins.CropPlugin;
import com.ss.android.bling.editor.view.TransformImageView;

/**
 * Marks the crop plugin's crop as changed when the picture under the frame was scaled or turned.
 */
public final class CropTransformListener implements TransformImageView.TransformImageListener {
    private final CropPlugin plugin;

    public CropTransformListener(CropPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onScale() {
        // GestureCropImageView also reports one-finger moves through onScale, so moves reach this
        // call too.
        CropPlugin.markCropApplied(plugin);
    }

    @Override
    public void onRotate() {
        CropPlugin.markCropApplied(plugin);
    }
}
