/*
 * Builds a new FileMessage from the path and from the static upload address as it stands at
 * construction, then copies both into the request's own fields, so later changes to uploadImageUrl
 * do not reach this request.
 */
package com.ss.android.eyeu.upload.fileupload;

import com.ss.android.account.AccountManager2;

/**
 * The upload of an image file to the app's image upload address (AccountManager2.uploadImageUrl,
 * on the account hosts' setting).
 */
public class ImageUploadRequest extends FileUploadRequest {

    public ImageUploadRequest(String path) {
        super(new FileMessage());
        message.setPath(path);
        message.setUrl(AccountManager2.uploadImageUrl);
        this.path = path;
        this.url = message.getUrl();
    }
}
