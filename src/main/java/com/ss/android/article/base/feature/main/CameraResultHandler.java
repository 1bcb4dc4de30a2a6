/*
 * Rx success callback for the camera capture: the emitted object is cast to MediaInfo, logged at
 * debug level, then handed to MediaNavigator.openMedia with the activity and the "home_camera"
 * source string.
 */
package com.ss.android.article.base.feature.main;

import rx.functions.Action1;

import com.bytedance.common.utility.Logger;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaNavigator;

final class CameraResultHandler implements Action1<Object> {
    private final MainActivity2 activity;

    CameraResultHandler(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object object) {
        // Any emission that is not a MediaInfo fails here with ClassCastException.
        MediaInfo info = (MediaInfo) object;
        Logger.d("ArticleMainActivity", "mediaInfo\u4e3a:" + info);
        MediaNavigator.openMedia(activity, info, "home_camera", null);
    }
}
