/*
 * WebView download listener that passes each download request to BaseDetailPageView.openDownload
 * with the fragment's activity, the URL and the MIME type. Fragment.getActivity() returns null
 * once the fragment is detached.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.webkit.DownloadListener;

import com.ss.android.article.base.feature.detail2.BaseDetailPageView;

final class PicGroupDownloadListener implements DownloadListener {
    
    private PictureDetailFragment fragment;
    
    PicGroupDownloadListener(PictureDetailFragment pictureDetailFragment) {
        fragment = pictureDetailFragment;
    }
    
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        // User agent, content disposition and length are dropped; url and MIME type decide.
        BaseDetailPageView.openDownload(fragment.getActivity(), url, mimeType);
    }
}
