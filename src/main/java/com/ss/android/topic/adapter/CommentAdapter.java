/*
 * Wraps a BaseAdapter in one combined position space: header positions first, then the wrapped
 * adapter's rows, then footers, so position p maps to row p minus the header count. Every
 * per-position query goes through rowOf, which either forwards the shifted row to the wrapped
 * adapter or falls back to the stored header or footer View. The wrapped adapter's change and
 * invalidation notices are raised again on this adapter, so the list refreshes when the rows
 * change. Header and footer positions report the ignore view type, are disabled, and return their
 * View as both item and view.
 */
package com.ss.android.topic.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its header views (a question's header, ...), the rows of the adapter it wraps, then its
 * footer views (the list's loading footer, the folded answers' entry, ...). Headers and footers are
 * not recycled as rows; a change of the wrapped adapter's data is passed on.
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Public so callers can read or fill it; changing either list directly sends no change notice,
     * only addHeaderView and removeHeaderView do.
     */
    public final List<View> headerViews = new ArrayList<>();
    /**
     * No method here adds footers, so they enter through this list, and whoever changes it must
     * call notifyDataSetChanged for the list to see the new count.
     */
    public final List<View> footerViews = new ArrayList<>();
    private final BaseAdapter adapter;

    /**
     * The adapter must be non-null: an observer is registered on it at once, and every row query
     * goes to it.
     */
    public CommentAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Passing the wrapped adapter's notices on keeps getCount in step; a new row there shifts
        // every footer position by one.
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

    public void addHeaderView(View view) {
        // Null and a view already present are ignored, so a header is never shown twice.
        if (view != null && !this.headerViews.contains(view)) {
            this.headerViews.add(view);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies only when the view was actually in the list.
     */
    public void removeHeaderView(View view) {
        if (view != null && this.headerViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    /** The position in the wrapped adapter, or -1 for a header or footer. */
    private int rowOf(int position) {
        // Example with 2 headers and 5 rows: position 4 gives row 2; position 1 gives -1 (a
        // header); position 7 gives 5, past the rows, so -1 (a footer).
        int row = position - this.headerViews.size();
        return row >= 0 && row < this.adapter.getCount() ? row : -1;
    }

    private View extraView(int position) {
        int headers = this.headerViews.size();
        // Only reached when rowOf gave -1. In the example above, position 7 picks footer 7 - 2 - 5
        // = 0.
        return position < headers ? this.headerViews.get(position)
                : this.footerViews.get(position - headers - this.adapter.getCount());
    }

    @Override
    public int getCount() {
        // Example: 2 headers, 5 rows and 1 footer give 8 positions.
        return this.headerViews.size() + this.adapter.getCount() + this.footerViews.size();
    }

    @Override
    public Object getItem(int position) {
        int row = rowOf(position);
        return row >= 0 ? this.adapter.getItem(row) : extraView(position);
    }

    @Override
    public long getItemId(int position) {
        int row = rowOf(position);
        // Headers and footers get the id -1 and have no stable id of their own.
        return row >= 0 ? this.adapter.getItemId(row) : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Only the wrapped adapter's types are counted; headers and footers need no type slot
        // because they report the ignore type.
        return this.adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int row = rowOf(position);
        // ITEM_VIEW_TYPE_IGNORE keeps the list from recycling a header or footer as a row's
        // convertView, or a row's view as a header or footer.
        return row >= 0 ? this.adapter.getItemViewType(row) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean isEnabled(int position) {
        int row = rowOf(position);
        return row >= 0 && this.adapter.isEnabled(row);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header and footer positions are always disabled, so the list must ask
        // isEnabled position by position.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = rowOf(position);
        // Header and footer Views are returned as they are, ignoring convertView, so the same View
        // object stays in place on every call.
        return row >= 0 ? this.adapter.getView(row, convertView, parent) : extraView(position);
    }
}
