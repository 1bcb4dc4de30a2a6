/*
 * Base fragment that owns a presenter and runs a fixed setup order for subclasses. onCreate makes
 * the presenter. onCreateView inflates and scales the layout, attaches this fragment as the view,
 * and initialises the presenter before the subclass hooks run. onDestroyView detaches the view,
 * and activity results are forwarded to the presenter.
 */
package com.ss.android.account.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.app.BaseFragment;

import im.quar.autolayout.utils.AutoUtils;

public abstract class MvpFragment<P extends Presenter> extends BaseFragment implements MvpView {
    public P presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root's layout_ attributes in the XML are not applied.
        View view = inflater.inflate(getLayoutId(), null);
        AutoUtils.auto(view);
        initViews(view);
        // Attaching before init lets init already call the view. The presenter must exist by now,
        // which onCreate ensures.
        presenter.attachView(this);
        presenter.init(getArguments(), savedInstanceState);
        initData();
        bindViews(view);
        setListeners();
        return view;
    }

    @LayoutRes
    public abstract int getLayoutId();

    @NonNull
    public abstract P createPresenter(Context context);

    public abstract void initViews(View view);

    public abstract void initData();

    public abstract void bindViews(View view);

    public abstract void setListeners();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter that is already set is kept; createPresenter runs only while none is set.
        if (this.presenter == null) {
            this.presenter = createPresenter(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter's onStart hook runs here, before the view is detached.
        presenter.onStart();
        presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
