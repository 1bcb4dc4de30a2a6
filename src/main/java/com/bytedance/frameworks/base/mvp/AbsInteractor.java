/*
 * Adds nothing to AbsMvpPresenter; its constructor only passes the context up.
 */
package com.bytedance.frameworks.base.mvp;

import android.content.Context;

/**
 * The presenter of AbsMvpPresenter, under the name its subclasses use.
 */
public abstract class AbsInteractor<V extends MvpView> extends AbsMvpPresenter<V> {
    public AbsInteractor(Context context) {
        super(context);
    }
}
