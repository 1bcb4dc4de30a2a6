/*
 * Each lifecycle method here only passes the call on to the interactors, in the order they were
 * added. A subclass that overrides one must call super, or its interactors miss that step.
 * Interactors are presenters too, so nested ones pass it on further down the tree.
 */
package com.bytedance.frameworks.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The logic behind a screen: made with the screen's context, it gets the screen's view attached
 * and follows the screen's life (created, started, resumed, paused, stopped, destroyed). Its view
 * is gone (hasMvpView false) before it is attached and once it is detached. The interactors added
 * to it (addInteractor) get the same view and follow the same life, each after the presenter.
 */
public abstract class AbsMvpPresenter<V extends MvpView> {
    private final Context context;
    private V mvpView;
    /**
     * Kept in add order with no duplicates (by equals) and never removed, so an interactor stays
     * as long as this presenter.
     */
    private final List<AbsMvpPresenter> interactors = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public void addInteractor(AbsMvpPresenter interactor) {
        // Null and already-present interactors are ignored, so adding one twice does not double
        // its callbacks.
        if (interactor != null && !this.interactors.contains(interactor)) {
            this.interactors.add(interactor);
            // One added after a view is attached gets it now, since attachView's loop has already
            // run; one added earlier gets it at the next attachView.
            if (this.mvpView != null) {
                interactor.attachView(this.mvpView);
            }
        }
    }

    public AbsMvpPresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    @SuppressWarnings("unchecked")
    public void attachView(V view) {
        // Replaces any earlier view and passes the same view, null included, to every interactor.
        this.mvpView = view;
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.attachView(view);
        }
    }

    /**
     * Clears the view down the whole tree; the interactors stay registered and receive the next
     * attachView.
     */
    public void detachView() {
        this.mvpView = null;
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.detachView();
        }
    }

    public V getMvpView() {
        return this.mvpView;
    }

    /**
     * Same field as getMvpView; null while no view is attached.
     */
    public V getView() {
        return this.mvpView;
    }

    public boolean hasMvpView() {
        return this.mvpView != null;
    }

    public void onCreate(Bundle extras, Bundle savedInstanceState) {
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onCreate(extras, savedInstanceState);
        }
    }

    public void onViewCreated(Bundle extras, Bundle savedInstanceState) {
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onViewCreated(extras, savedInstanceState);
        }
    }

    public void onStart() {
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onStart();
        }
    }

    public void onResume() {
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onResume();
        }
    }

    public void onPause() {
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onPause();
        }
    }

    public void onStop() {
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onStop();
        }
    }

    public void onDestroy() {
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result unchanged to every interactor; none can stop it, so each sees every
        // request code.
        for (AbsMvpPresenter interactor : this.interactors) {
            interactor.onActivityResult(requestCode, resultCode, data);
        }
    }
}
