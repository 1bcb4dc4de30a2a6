/*
 * Adds no behaviour to AbsMvpPresenter; the constructor only passes the context up.
 */
package com.bytedance.frameworks.base.mvp;

import android.content.Context;

/**
 * The presenter of AbsMvpPresenter, under the name its subclasses use.
 */
public abstract class MvpPresenter<V extends MvpView> extends AbsMvpPresenter<V> {
    public MvpPresenter(Context context) {
        super(context);
    }
}
