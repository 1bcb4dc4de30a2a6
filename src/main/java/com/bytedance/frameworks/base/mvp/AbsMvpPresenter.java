package com.bytedance.frameworks.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The logic behind a screen: made with the screen's context, it gets the screen's view attached
 * and follows the screen's life (created, started, resumed, paused, stopped, destroyed). Its view
 * is gone (hasMvpView false) before it is attached and once it is detached.
 */
public abstract class AbsMvpPresenter<V extends MvpView> {
    private final Context context;
    private V mvpView;

    public AbsMvpPresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public void attachView(V view) {
        this.mvpView = view;
    }

    public void detachView() {
        this.mvpView = null;
    }

    public V getMvpView() {
        return this.mvpView;
    }

    public V getView() {
        return this.mvpView;
    }

    public boolean hasMvpView() {
        return this.mvpView != null;
    }

    public void onCreate(Bundle extras, Bundle savedInstanceState) {
    }

    public void onViewCreated(Bundle extras, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
