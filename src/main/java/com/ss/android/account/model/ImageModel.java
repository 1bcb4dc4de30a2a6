/*
 * An immutable pair. AvatarPicker builds it only after a successful upload, with a non-empty
 * uriStr and a file uri of the scaled upload in the cache directory.
 */
package com.ss.android.account.model;

import android.net.Uri;

/**
 * An avatar picture the account server took: the uri it gave the upload (what a profile edit
 * sends as the avatar) and the local file it was made from (shown until the server's copy loads).
 */
public class ImageModel {
    private final String uriStr;
    private final Uri localUri;

    public ImageModel(String uriStr, Uri localUri) {
        this.uriStr = uriStr;
        this.localUri = localUri;
    }

    public String getUriStr() {
        return uriStr;
    }

    public Uri getLocalUri() {
        return localUri;
    }
}
