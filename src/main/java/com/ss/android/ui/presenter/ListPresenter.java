/*
 * Keeps a view group's children in step with a count of sub-items, reusing existing children
 * first, then pooled ones, then new ones. The pool is a RecycleBin tagged on the activity's
 * R.id.list view, so presenters under that activity share it; surplus children are removed and
 * queued by view type.
 */
package com.ss.android.ui.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ui.R;
import com.ss.android.ui.util.RecycleBin;
import com.ss.android.ui.util.ViewTags;
import com.ss.android.ui.Presenter;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ListPresenter extends Presenter {
    private RecycleBin<View> pool;
    private int viewType;

    protected abstract void bindChild(View view, int i, Object obj);

    protected abstract int countItems(Object obj);

    protected abstract View createChild(ViewGroup viewGroup);

    public void bind(Object data) {
        // The context is cast to Activity; if no list view exists, the pool is created but not
        // shared.
        if (this.pool == null) {
            View listView = ((Activity) getBinder().context).findViewById(R.id.list);
            this.pool = ViewTags.getRecycleBin(listView);
            if (this.pool == null) {
                this.pool = new RecycleBin();
                ViewTags.setRecycleBin(listView, this.pool);
            }
        }
        ViewGroup parent = (ViewGroup) getView();
        int size = countItems(data);
        int i = 0;
        View child;
        while (i < size) {
            if (i < parent.getChildCount()) {
                child = parent.getChildAt(i);
            } else {
                // The first child created fixes viewType from its layout tag; if untagged,
                // viewType stays 0, so children are always created fresh and surplus ones are
                // dropped.
                if (this.viewType == 0) {
                    child = createChild(parent);
                    this.viewType = ViewTags.getTagId(child);
                } else {
                    child = null;
                    Queue<View> queue = this.pool.pools.get(this.viewType);
                    if (queue != null) {
                        child = queue.poll();
                        if (queue.isEmpty()) {
                            this.pool.pools.remove(this.viewType);
                        }
                    }
                    if (child == null) {
                        child = createChild(parent);
                    }
                }
                parent.addView(child);
            }
            bindChild(child, i, data);
            i++;
        }
        // Surplus children are detached and kept for reuse
        while (i < parent.getChildCount()) {
            // i is not advanced because removing child i shifts the next into that index; with 5
            // children and a count of 3, index 3 is removed twice.
            child = parent.getChildAt(i);
            parent.removeView(child);
            if (this.viewType != 0) {
                Queue<View> queue = this.pool.pools.get(this.viewType);
                if (queue == null) {
                    queue = new LinkedList<>();
                    this.pool.pools.put(this.viewType, queue);
                }
                queue.add(child);
            }
        }
    }
}
