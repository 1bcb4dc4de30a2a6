/*
 * List adapter that holds its own item list and one CardBinder per row view. A new row gets its
 * binder from createBinder and stores it as a tag on the root; a recycled row reads that tag back,
 * so a row keeps the same binder and presenters across reuse. bindView then passes the item at the
 * position to that binder.
 */
package com.ss.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ss.android.ui.CardBinder;
import com.ss.android.ui.util.ViewTags;

import java.util.ArrayList;
import java.util.List;

public abstract class CardAdapter<T> extends BaseAdapter implements ItemSink<T> {
    public final List<T> items;

    protected abstract CardBinder createBinder(int position, ViewGroup parent);

    public CardAdapter() {
        this.items = new ArrayList();
    }

    /**
     * The elements are copied into the adapter's own list, so later changes to data itself are not
     * seen until setItems is called again.
     */
    public final void setItems(List<T> data) {
        this.items.clear();
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public T getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Ids are plain positions, so they do not follow an item when the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View converView, ViewGroup parent) {
        CardBinder binder;
        if (converView == null) {
            binder = createBinder(position, parent);
            ViewTags.setBinder(binder.root, binder);
        } else {
            binder = ViewTags.getBinder(converView);
        }
        bindView(position, binder);
        return binder.root;
    }

    protected void bindView(int position, CardBinder binder) {
        binder.bind(getItem(position));
    }
}
