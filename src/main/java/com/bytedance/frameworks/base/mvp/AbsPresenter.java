/*
 * Extends MvpPresenter with only a context-passing constructor, so it sits two levels below
 * AbsMvpPresenter.
 */
package com.bytedance.frameworks.base.mvp;

import android.content.Context;

/**
 * The presenter of AbsMvpPresenter, under the name its subclasses use.
 */
public abstract class AbsPresenter<V extends MvpView> extends MvpPresenter<V> {
    public AbsPresenter(Context context) {
        super(context);
    }
}
