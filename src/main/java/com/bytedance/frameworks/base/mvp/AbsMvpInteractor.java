/*
 * Adds no behaviour to AbsMvpPresenter; the constructor only hands the context to it.
 */
package com.bytedance.frameworks.base.mvp;

import android.content.Context;

/**
 * The presenter of AbsMvpPresenter, under the name its subclasses use.
 */
public abstract class AbsMvpInteractor<V extends MvpView> extends AbsMvpPresenter<V> {
    public AbsMvpInteractor(Context context) {
        super(context);
    }
}
