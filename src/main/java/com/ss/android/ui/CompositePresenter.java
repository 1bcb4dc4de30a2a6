/*
 * Lets several presenters share one view id in a card by forwarding each bind, in the order given,
 * to every non-null part. Each part gets the composite's view and binder before binding, and a
 * part already tied to another card or view is rejected with IllegalArgumentException.
 */
package com.ss.android.ui;

import android.view.View;

public final class CompositePresenter extends Presenter {
    private final Presenter[] presenters;

    public CompositePresenter(Presenter... presenters) {
        this.presenters = presenters;
    }

    @Override
    public final void bind(Object item) {
        if (presenters != null && presenters.length != 0) {
            for (Presenter presenter : presenters) {
                View view = this.view;
                if (presenter != null) {
                    // Every part must belong to this card and its view
                    if (presenter.binder != null && presenter.binder != binder
                            || presenter.view != null && presenter.view != view) {
                        throw new IllegalArgumentException("Must be in same card!");
                    }
                    presenter.view = view;
                    presenter.binder = binder;
                    presenter.bind(item);
                }
            }
        }
    }
}
