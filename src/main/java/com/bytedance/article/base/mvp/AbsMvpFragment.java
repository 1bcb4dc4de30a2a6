/*
 * Every lifecycle callback forwards to one presenter, which is created in onCreate so that it
 * exists before any view hook runs. View work happens in onCreateView. Data setup and the
 * presenter's onCreate and onViewCreated wait for onActivityCreated, when both the views and the
 * activity exist. Each forwarding call runs after the superclass call. The presenter's onDestroy
 * runs before detachView, so it can still reach the fragment while tearing down.
 */
package com.bytedance.article.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.base.mvp.MvpView;

/**
 * A fragment driven by its presenter: the presenter is made (createPresenter) and attached in
 * onCreate; the view is inflated from getLayoutId, then initViews and bindListeners run; once the
 * activity is there, initData and setInitialState. The rest of the fragment's life is handed on
 * to the presenter.
 */
public abstract class AbsMvpFragment extends Fragment implements MvpView {
    /**
     * Set once in onCreate and never cleared, so it is null only before onCreate; every lifecycle
     * method below dereferences it and needs onCreate to have run first.
     */
    private AbsMvpPresenter presenter;

    protected abstract AbsMvpPresenter createPresenter(Context context);

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initData();

    protected abstract void setInitialState();

    protected abstract void bindListeners();

    public AbsMvpPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() serves as the Context; createPresenter must return non-null, or the next
        // line throws NullPointerException.
        this.presenter = createPresenter(getActivity());
        this.presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would add it twice.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // Runs after initViews, so the listeners go onto views that are already found.
        bindListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData and setInitialState run before the presenter's onCreate, so the presenter
        // starts on views that already hold their first state.
        initData();
        setInitialState();
        // the presenter starts on the views (its onCreate shows its state on them)
        this.presenter.onCreate(getArguments(), savedInstanceState);
        // Called here rather than from the fragment's own onViewCreated, so both presenter calls
        // get the same arguments Bundle and saved state, in this order.
        this.presenter.onViewCreated(getArguments(), savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.onDestroy();
        this.presenter.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    /** The fragment is added and its view is there (callbacks arriving later leave the views alone). */
    public boolean isViewValid() {
        // All three checks are needed: getView() is null before onCreateView and after
        // onDestroyView, even while the fragment is still added.
        return isAdded() && !isDetached() && getView() != null;
    }
}
