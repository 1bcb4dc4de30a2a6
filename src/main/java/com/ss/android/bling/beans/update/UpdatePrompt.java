package com.ss.android.bling.beans.update;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ss.android.bling.R;

import lorriren.model.data.AppUpdateInfo;
import lorriren.model.util.CommonUtils;

import java.io.File;

import rx.b_2;
import solid.rx.SimpleSubscriber;

public final class UpdatePrompt {

    public static void show(final Activity activity, @NonNull final AppUpdateInfo info) {
        b_2 dialogObservable = b_2
                .a(new UpdateDialogAction(info, activity))
                .b(rx.android.b.a.a())
                .a(rx.android.b.a.a());

        b_2.a(new SimpleSubscriber() {
            @Override
            public void onNext(Object ok) {
                if ((Boolean) ok) {
                    b_2 downloadObservable = b_2.a(new DownloadAction(activity, info)).b(rx.android.b.a.a());

                    b_2.a(new SimpleSubscriber() {
                        @Override
                        public void onNext(Object result) {
                            File file = (File) result;
                            if (file != null) {
                                CommonUtils.installApk(activity, file);
                            } else {
                                Toast.makeText(activity, R.string.sync_toast_didNotDownload_title,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, downloadObservable);
                }
            }
        }, dialogObservable);
    }
}
