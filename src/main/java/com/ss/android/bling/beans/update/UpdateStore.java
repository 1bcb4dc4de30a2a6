/*
 * Holds the update API client and the latest update info. The synchronized getter and setter guard
 * that field, and every set is published on a PublishSubject, so only subscribers already attached
 * at the time of a set receive that value.
 */
package com.ss.android.bling.beans.update;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import lorriren.model.api.internal.ApplicationApi;
import lorriren.model.data.AppUpdateInfo;

import rx.subjects.PublishSubject;

import solid.bean.BaseBean;

public final class UpdateStore extends BaseBean {

    final ApplicationApi api;

    private AppUpdateInfo updateInfo;

    private PublishSubject<AppUpdateInfo> updateSubject = PublishSubject.create();

    public UpdateStore(@NonNull ApplicationApi api) {
        this.api = api;
    }

    @Nullable
    public synchronized AppUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public synchronized void setUpdateInfo(@Nullable AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        // Emits null too, so listeners see when the update info has been cleared.
        updateSubject.onNext(this.updateInfo);
    }

}
