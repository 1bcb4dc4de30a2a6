/*
 * Measures a frame rate. The callback posts itself again on every frame and counts frames from the
 * first frame's timestamp. Once more than AppConfig.frameThreshold nanoseconds have passed, it
 * stores one fps value under appConfig.monitorKey, calls AppConfig.access$1900 and stops posting.
 */
package com.bytedance.article.common.action;

import android.view.Choreographer;

import com.ss.android.common.util.AppHelpers;

final class AppConfig$2 implements Choreographer.FrameCallback {
    private AppConfig appConfig;
    private long firstFrameTime;
    private int frameCount;
    AppConfig$2(AppConfig appConfig) {
        this.appConfig = appConfig;
        this.firstFrameTime = -1;
        this.frameCount = 0;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        if (this.firstFrameTime == -1) {
            this.firstFrameTime = frameTimeNanos;
        }
        long interval = frameTimeNanos - this.firstFrameTime;
        if (interval > AppConfig.frameThreshold) {
            // frameCount leaves out the frame that crossed the threshold. For example, 30 frames
            // over 500,000,000 ns give 30,000,000 / 500,000,000 = 0.06, which is then multiplied
            // by fpsScale.
            double fps = (double) (this.frameCount * 1000L * 1000L) / interval * AppConfig.fpsScale.longValue();
            AppConfig.getInstance();
            AppHelpers.monitorStore(this.appConfig.monitorKey, "fps", (float) fps);
            AppConfig.access$1900(this.appConfig);
            return;
        }
        this.frameCount++;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
