/*
 * Connects one card's root view to presenters keyed by view id and feeds one item to all of them.
 * Presenters are registered with addPresenter before binding; each bind then looks up every id
 * under the root through a shared ViewFinder that caches found views, hands the found view to that
 * presenter and calls its bind. Id 0 stands for the root itself.
 */
package com.ss.android.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.ss.android.ui.util.ViewFinder;

public final class CardBinder implements Binder {
    public final View root;
    public final Context context;
    public final ViewFinder finder;
    public final SparseArray<Presenter> presenters;

    public CardBinder(View root) {
        this.root = root;
        this.context = root.getContext();
        this.finder = new ViewFinder(root);
        this.presenters = new SparseArray<>();
    }

    /**
     * Adding the same presenter again under an id does nothing; a different one is merged with the
     * earlier entry into a CompositePresenter, so a third presenter on that id wraps the previous
     * composite as its first part.
     */
    public final CardBinder addPresenter(int id, Presenter presenter) {
        Presenter older = presenters.get(id);
        if (older != presenter) {
            presenter.binder = this;
            if (older != null) {
                // A second presenter on the same id is combined with the first one
                CompositePresenter composite = new CompositePresenter(older, presenter);
                composite.binder = this;
                presenter = composite;
            }
            presenters.put(id, presenter);
        }
        return this;
    }

    @Override
    public final void bind(Object item) {
        for (int i = 0; i < presenters.size(); i++) {
            View view = presenters.keyAt(i) != 0
                    ? finder.select(presenters.keyAt(i)).current
                    : root;
            Presenter presenter = null;
            // An id not found under the root is skipped, so that presenter is not bound for this
            // item.
            if (view == null) {
                new StringBuilder("IGNORED, VIEW ID NOT FOUND:").append(
                        Integer.toHexString(presenters.keyAt(i)));
            } else {
                presenter = presenters.valueAt(i);
                presenter.view = view;
            }
            if (presenter != null) {
                presenter.bind(item);
            }
        }
    }
}
