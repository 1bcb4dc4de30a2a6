/*
 * Chains the update dialog and the download. UpdateDialogAction runs on the main thread. A true
 * answer starts DownloadAction, which then installs the APK if it gets a File or shows a toast if
 * it gets null. A false answer ends the flow.
 */
package com.ss.android.bling.beans.update;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ss.android.bling.R;

import lorriren.model.data.AppUpdateInfo;
import lorriren.model.util.CommonUtils;

import java.io.File;

import rx.Observable;
import solid.rx.LogSubscriber;

public final class UpdatePrompt {

    public static void show(final Activity activity, @NonNull final AppUpdateInfo info) {
        Observable dialogObservable = Observable
                .create(new UpdateDialogAction(info, activity))
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

        dialogObservable.subscribe(new LogSubscriber() {
            @Override
            public void onNext(Object ok) {
                // The value is unboxed as a Boolean; false means the user declined, and nothing
                // else happens.
                if ((Boolean) ok) {
                    // Subscribed on the main thread because DownloadAction creates and shows a
                    // ProgressDialog in its call method.
                    Observable downloadObservable = Observable.create(new DownloadAction(activity, info)).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

                    downloadObservable.subscribe(new LogSubscriber() {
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
                    });
                }
            }
        });
    }
}
