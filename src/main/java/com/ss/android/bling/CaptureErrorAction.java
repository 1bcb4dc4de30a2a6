/*
 * Error handler for turning a camera result into media: it logs the pending mediaPath, shows a
 * long toast and prints the throwable's stack trace.
 */
package com.ss.android.bling;

import android.widget.Toast;

import com.ss.android.bling.utils.DebugLog;

import rx.functions.Action1;

final class CaptureErrorAction implements Action1 {
    private final MainActivity activity;

    @Override
    public final void call(Object o) {
        MainActivity activity = this.activity;
        Throwable throwable = (Throwable) o;

        DebugLog.logError("mediaInfo为空:" + activity.mediaPath);
        Toast.makeText(activity, "获取拍照失败", Toast.LENGTH_LONG).show();
        throwable.printStackTrace();
    }

    CaptureErrorAction(MainActivity activity) {
        this.activity = activity;
    }
}
