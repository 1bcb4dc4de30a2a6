/*
 * Presenter that remembers the bound item and makes a click on its view report that item to
 * onItemClick. onBind runs before the listener is attached.
 */
package com.ss.android.ui.presenter;

import android.view.View;

import com.ss.android.ui.Presenter;

public abstract class ClickPresenter extends Presenter implements View.OnClickListener {
    private Object data;

    protected abstract void onItemClick(View view, Object obj);

    public final void bind(Object data) {
        this.data = data;
        onBind(data);
        getFinder().setClickListener(this);
    }

    protected void onBind(Object data) {
    }

    public void onClick(View v) {
        onItemClick(v, this.data);
    }
}
