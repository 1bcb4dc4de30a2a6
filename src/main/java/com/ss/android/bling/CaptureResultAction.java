/*
 * Success handler for a camera capture: it logs the resulting MediaInfo and opens it through
 * MediaNavigator with the source tag "home_camera" and a null last argument.
 */
package com.ss.android.bling;

import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaNavigator;

import rx.functions.Action1;

final class CaptureResultAction implements Action1 {
    private final MainActivity activity;

    @Override
    public final void call(Object o) {
        MainActivity activity = this.activity;
        MediaInfo mediaInfo = (MediaInfo) o;

        DebugLog.logError("mediaInfo为:" + mediaInfo);
        MediaNavigator.openMedia(activity, mediaInfo, "home_camera", null);
    }

    CaptureResultAction(MainActivity activity) {
        this.activity = activity;
    }

}
