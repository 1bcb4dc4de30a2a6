/*
 * Callback contract used by DetailAdDownloader to push download state to a view; onDownloadChanged
 * receives null when there is no usable download.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import com.ss.android.common.download.DownloadStatus2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IDetailAdLayout {

    @Retention(RetentionPolicy.SOURCE)
    @interface AD_STYLE {
    }

    void onDownloadProgress(DownloadStatus2 TaskStatus, int eventType, long totalBytes, long currentBytes);
    void onDownloadChanged(DownloadStatus2 TaskStatus);
}
