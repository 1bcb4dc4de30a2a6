/*
 * Looks up views under one root by id, caching found ones, and applies setters to a movable
 * current view. select moves current to the view for an id, and each setter acts on current and
 * returns this so calls can be chained. Setters do nothing when current is null, and text setters
 * act only on a TextView.
 */
package com.ss.android.ui.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.WeakHashMap;

public final class ViewFinder {
    private static final WeakHashMap<View, ViewFinder> FINDERS = new WeakHashMap();
    public View current;
    private View root;
    private final SparseArray<View> views = new SparseArray();

    public ViewFinder() {
    }

    public ViewFinder(View root) {
        this();
        this.root = root;
        this.current = root;
    }

    public final View findView(int viewId) {
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.root != null ? this.root.findViewById(viewId) : null;
            // A missing id stores null, which reads as absent on the next call, so unresolved ids
            // are searched again each time.
            this.views.put(viewId, view);
        }
        return view;
    }

    public final ViewFinder select(int viewId) {
        // current becomes null when the id is not found, so the setters that follow are skipped
        // rather than failing.
        this.current = findView(viewId);
        return this;
    }

    public final ViewFinder setTextRes(int textRes) {
        if (this.current instanceof TextView) {
            ((TextView) this.current).setText(textRes);
        }
        return this;
    }

    public final ViewFinder setText(CharSequence text) {
        if (this.current instanceof TextView) {
            ((TextView) this.current).setText(text);
        }
        return this;
    }

    public final ViewFinder setSelected(boolean selected) {
        if (this.current != null) {
            this.current.setSelected(selected);
        }
        return this;
    }

    public final ViewFinder setVisibility(int v) {
        // Visibility is written only when it differs from the current value.
        if (this.current != null && this.current.getVisibility() != v) {
            this.current.setVisibility(v);
        }
        return this;
    }

    public final ViewFinder setClickListener(View.OnClickListener l) {
        if (this.current != null) {
            this.current.setOnClickListener(l);
        }
        return this;
    }

    public final Context getContext() {
        return this.root != null ? this.root.getContext() : null;
    }
}
