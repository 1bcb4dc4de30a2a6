/*
 * Result receiver for one request. Once canceled is set, both dispatch methods return without
 * calling onSuccess or onFailure; presenters use this in clearCallback to discard replies they no
 * longer want.
 */
package com.ss.android.account.v2.model;

public abstract class Callback<T> {
    public boolean canceled;

    public abstract void onFailure(int errorCode, String message, Object data);

    public abstract void onSuccess(T t);

    @Deprecated
    public final void dispatchSuccess(T t) {
        if (this.canceled) {
            return;
        }
        onSuccess(t);
    }

    @Deprecated
    public final void dispatchFailure(int errorCode, String message, Object data) {
        if (this.canceled) {
            return;
        }
        onFailure(errorCode, message, data);
    }
}
