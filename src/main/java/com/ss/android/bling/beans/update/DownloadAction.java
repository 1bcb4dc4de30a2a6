/*
 * Observable source that downloads the update APK from info.appLink into the external cache, with
 * a modal horizontal progress dialog shown when the download starts. On success it emits the
 * downloaded File and completes; on failure it emits null and completes. Download failures
 * therefore never reach the subscriber's onError, and UpdatePrompt tells the two outcomes apart by
 * the null value.
 */
package com.ss.android.bling.beans.update;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ss.android.common.util.AppHelpers;

import rx.Observable.OnSubscribe;
import com.ss.android.bling.download.DownloadManager;

import lorriren.model.data.AppUpdateInfo;
import lorriren.model.util.CommonUtils;
import lorriren.presentation.c.HttpClients;

import java.io.File;

import rx.Subscriber;

import solid.download.DownloadListener;
import solid.download.DownloadTask;

final class DownloadAction implements OnSubscribe {

    private final Activity activity;
    private final AppUpdateInfo info;

    DownloadAction(Activity activity, AppUpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void call(Object o) {
        final Subscriber subscriber = (Subscriber) o;
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(false);
        // The user cannot close the dialog; only the success and failure callbacks dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMax(100);

        DownloadManager downloadManager =
                DownloadManager.getInstance(activity.getApplicationContext());
        downloadManager.enqueue(HttpClients.getClient(),
                info.appLink,
                CommonUtils.getExternalCachePath(activity),
                CommonUtils.extractFileName(info.appLink),
                new DownloadListener() {
                    @Override
                    public void onSuccess(DownloadTask task, File file) {
                        AppHelpers.dismissSafely(dialog);
                        subscriber.onNext(file);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onStart(DownloadTask task) {
                        dialog.show();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        AppHelpers.dismissSafely(dialog);
                        // A null value is the failure signal, and UpdatePrompt shows a toast for
                        // it.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
    }
}
