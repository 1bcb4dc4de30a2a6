/*
 * Base for objects that fill one view of a card; CardBinder sets the package-private binder and
 * view fields before calling bind. The getters throw IllegalArgumentException until a view is set,
 * and getFinder builds its ViewFinder once, rooted at whatever view is set at that first call.
 */
package com.ss.android.ui;

import android.content.Context;
import android.view.View;

import com.ss.android.ui.util.ViewFinder;

public abstract class Presenter implements Binder {
    private ViewFinder finder;
    CardBinder binder;
    View view;

    public final View getView() {
        checkBound();
        return this.view;
    }

    public final CardBinder getBinder() {
        checkBound();
        return this.binder;
    }

    public final ViewFinder getFinder() {
        if (this.finder == null) {
            this.finder = new ViewFinder(getView());
        }
        return this.finder;
    }

    public final Context getContext() {
        checkBound();
        return getBinder().context;
    }

    private void checkBound() {
        if (this.view == null) {
            throw new IllegalArgumentException("This method should not be invoke before bind.");
        }
    }
}
