package com.ss.android.article.base.feature.detail2.picgroup;

import android.webkit.DownloadListener;

final class PicGroupDownloadListener implements DownloadListener {
    
    private PictureDetailFragment fragment;
    
    PicGroupDownloadListener(PictureDetailFragment pictureDetailFragment) {
        fragment = pictureDetailFragment;
    }
    
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        // Content disposition and length are dropped; the fragment decides from url, user agent
        // and MIME type alone.
        fragment.handleDownload(url, userAgent, mimeType);
    }
}
