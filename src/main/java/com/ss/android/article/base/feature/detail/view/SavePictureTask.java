/*
 * Background work for the image dialog's save action. If the image URI already has a cached file,
 * ImageManager.saveImage saves it under a name from FileTextUtils. Otherwise
 * AdUrlHandler.openImage is given the dialog's ImageInfo, or one built from the URI, with the same
 * saver.
 */
package com.ss.android.article.base.feature.detail.view;

import android.net.Uri;

import com.bytedance.common.utility.FileTextUtils;
import com.ss.android.image.ImageCacheUtils;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.io.File;

final class SavePictureTask implements Runnable {
    private SavePictureClickListener owner;

    SavePictureTask(SavePictureClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs on the "savePic" thread and reads the dialog's fields through the owning listener.
        String fileName = FileTextUtils.getFileName(owner.dialog.imageUri);
        Uri uri = Uri.parse(owner.dialog.imageUri);
        File resourceLoader = ImageCacheUtils.getCachedFile(uri);
        if (resourceLoader != null && resourceLoader.exists()) {
            owner.dialog.imageSaver.saveImage(owner.dialog.activity, fileName, owner.dialog.imageUri);

        } else {
            if (owner.dialog.imageInfo == null) {
                // A dialog built from a URI string has no ImageInfo, so one is made from the URI
                // with a null second argument.
                AdUrlHandler.openImage(owner.dialog.activity,
                        new ImageInfo(owner.dialog.imageUri, null),
                        owner.dialog.imageSaver, true);
            } else {
                AdUrlHandler.openImage(owner.dialog.activity,
                        owner.dialog.imageInfo, owner.dialog.imageSaver, true);
            }
        }
    }
}
