/*
 * Drives a FragmentActivity from an AbsMvpPresenter and keeps two flags for others to poll: active
 * runs from onResume to onStop, and destroyed holds from onDestroy on. A main-looper Handler lets
 * presenters post work back to the UI thread, and onDestroy drops whatever is still queued there.
 * The presenter is attached before setContentView, so every setup hook can already reach it, but
 * its own onCreate runs only after all view setup.
 */
package com.bytedance.article.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.common.app.LifeCycleAware;

/**
 * An activity driven by its presenter: onCreate makes the presenter (getPresenter(Context)),
 * attaches the activity as its view, sets the layout, then binds the views, runs the screen's
 * first setup (sendDetailLog), initViews and the swipe listener (setSwipeListener) before the
 * presenter's onCreate; the rest of the activity's life is handed on to the presenter. A screen that
 * plays its own enter and exit animations sets useCustomTransition.
 */
public abstract class BaseMvpActivity extends FragmentActivity implements MvpView, LifeCycleAware {
    private AbsMvpPresenter presenter;
    /**
     * Bound to the main looper, so postToMain may be called from any thread and the task still
     * runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from onResume until onStop, so it stays true while the activity is only paused.
     */
    private boolean active;
    /**
     * Set in onDestroy and never reset; isViewValid is its negation.
     */
    private boolean destroyed;
    protected boolean useCustomTransition;

    protected abstract AbsMvpPresenter getPresenter(Context context);

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    protected abstract void sendDetailLog();

    protected abstract void initViews();

    public AbsMvpPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * Empty by default, so calling it does nothing unless a screen overrides it.
     */
    public void showLoading() {
    }

    /** Hook for a screen that listens to swipes; called once its views are bound. */
    protected void setSwipeListener() {
    }

    /** Runs the task on the main thread, after what is already queued there. */
    public void postToMain(Runnable task) {
        this.mainHandler.post(task);
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public boolean isViewValid() {
        return !this.destroyed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself is the Context; the result must be non-null, because every callback
        // below dereferences it.
        this.presenter = getPresenter(this);
        // Attached before setContentView, so bindViews, initViews and the other hooks can already
        // call into the presenter.
        this.presenter.attachView(this);
        setContentView(getLayoutId());
        bindViews();
        sendDetailLog();
        initViews();
        setSwipeListener();
        // getExtras() is null when the starting Intent carries no extras, and the presenter
        // receives it as it is.
        this.presenter.onCreate(getIntent().getExtras(), savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and before the presenter's onResume, so the presenter already
        // sees isActive() as true.
        this.active = true;
        this.presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared before the presenter's onStop, so isActive() is already false inside it.
        this.active = false;
        this.presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first, so any isViewValid check made during the teardown below already returns
        // false.
        this.destroyed = true;
        // A null token removes every callback and message of this handler, so tasks still queued
        // from postToMain never run after destruction.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.presenter.onDestroy();
        this.presenter.detachView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }
}
