/*
 * Rx error callback for the camera capture: the incoming object is cast to a Throwable, logged
 * with its stack under the ArticleMainActivity tag, and a long toast is shown on the activity.
 */
package com.ss.android.article.base.feature.main;

import rx.functions.Action1;

import android.widget.Toast;

import com.bytedance.common.utility.Logger;

final class CameraErrorHandler implements Action1<Object> {
    private final MainActivity2 activity;

    CameraErrorHandler(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object object) {
        Throwable e = (Throwable) object;
        Logger.e("ArticleMainActivity", "mediaInfo\u4e3a\u7a7a:" + null, e);
        Toast.makeText(activity, "\u83b7\u53d6\u62cd\u7167\u5931\u8d25", Toast.LENGTH_LONG).show();
    }
}
