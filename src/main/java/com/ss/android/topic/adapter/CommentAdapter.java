package com.ss.android.topic.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of the adapter it wraps, then its footer views (the list's loading footer, the
 * folded answers' entry, ...). The footers are not recycled as rows; a change of the wrapped
 * adapter's data is passed on.
 */
public class CommentAdapter extends BaseAdapter {
    public final List<View> footerViews = new ArrayList<>();
    private final BaseAdapter adapter;

    public CommentAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return this.adapter.getCount() + this.footerViews.size();
    }

    @Override
    public Object getItem(int position) {
        int count = this.adapter.getCount();
        return position < count ? this.adapter.getItem(position) : this.footerViews.get(position - count);
    }

    @Override
    public long getItemId(int position) {
        return position < this.adapter.getCount() ? this.adapter.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return this.adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < this.adapter.getCount()
                ? this.adapter.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < this.adapter.getCount() && this.adapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = this.adapter.getCount();
        return position < count ? this.adapter.getView(position, convertView, parent) : this.footerViews.get(position - count);
    }
}
