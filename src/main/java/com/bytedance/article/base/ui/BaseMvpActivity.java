package com.bytedance.article.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.base.mvp.MvpView;

/**
 * An activity driven by its presenter: onCreate makes the presenter (getPresenter(Context)),
 * attaches the activity as its view, sets the layout, then binds the views, runs the screen's
 * first setup (sendDetailLog) and initViews before the presenter's onCreate; the rest of the
 * activity's life is handed on to the presenter.
 */
public abstract class BaseMvpActivity extends FragmentActivity implements MvpView {
    private AbsMvpPresenter presenter;

    protected abstract AbsMvpPresenter getPresenter(Context context);

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    protected abstract void sendDetailLog();

    protected abstract void initViews();

    public AbsMvpPresenter getPresenter() {
        return this.presenter;
    }

    public void showLoading() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = getPresenter(this);
        this.presenter.attachView(this);
        setContentView(getLayoutId());
        bindViews();
        sendDetailLog();
        initViews();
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
        this.presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.presenter.onDestroy();
        this.presenter.detachView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }
}
