/*
 * Has one callback method, whose flag reports whether the speed test succeeded.
 */
package com.ss.android.article.base.feature.video.cdn.cdnOptimize;

/** Is told when the speed test of the video CDN hosts is done. */
public interface ISSCdnTachometerCallback {

    void onTachometerFinish(boolean success);
}
