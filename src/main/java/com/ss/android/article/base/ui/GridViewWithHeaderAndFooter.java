/*
 * Stores header and footer views and, whenever an adapter is set while any exist, wraps it in
 * HeaderFooterAdapter. That adapter turns each header and footer into a row of cells: the first
 * cell holds the view in a FullWidthLayout that spans the grid, and the others are invisible
 * RowFillers as tall as that view. The items sit between these rows, and the last item row is
 * padded with empty cells. Adding a header or footer after the adapter re-sets the stored adapter
 * so the wrapper is rebuilt.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views (the picture page's related galleries put a placeholder
 * above and below the grid): each header and footer takes a whole row, laid out across the grid's
 * full width, and the grid's own items fill the rows between them.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * The adapter as it was passed, kept so it can be wrapped again when headers or footers
     * change.
     */
    private ListAdapter originalAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        this.headers.add(view);
        if (this.originalAdapter != null) {
            setAdapter(this.originalAdapter);
        }
    }

    public void addFooterView(View view) {
        this.footers.add(view);
        if (this.originalAdapter != null) {
            setAdapter(this.originalAdapter);
        }
    }

    public int getHeaderViewCount() {
        return this.headers.size();
    }

    public int getFooterViewCount() {
        return this.footers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.originalAdapter = adapter;
        // With no headers and no footers, or a null adapter, the grid gets the adapter unwrapped.
        if (adapter != null && (!this.headers.isEmpty() || !this.footers.isEmpty())) {
            super.setAdapter(new HeaderFooterAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /** The grid's adapter as it was set, without the header and footer rows. */
    public ListAdapter getOriginalAdapter() {
        return this.originalAdapter;
    }

    private int columns() {
        int columns = getNumColumns();
        // The column count may not be positive before it is known (auto-fit); one column is used
        // then.
        return columns > 0 ? columns : 1;
    }

    /** Holds a header or footer view across the grid's whole width. */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width less its padding, given as an exact size, so the view
            // spans all columns though it sits in the first cell; before the grid is measured, the
            // given spec is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The other cells of a header or footer row: empty, as tall as the row's view. */
    private static final class RowFiller extends View {
        View rowView;

        RowFiller(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reads the row view's latest measured height, so the filler adds no extra height to
            // its row; with no row view (a cell padding the last item row) it is 0 tall.
            int height = this.rowView != null ? this.rowView.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private final class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // The inner adapter's changes are passed on, so the grid refreshes through the
            // wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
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

        private int itemCells() {
            int columns = columns();
            int count = this.adapter.getCount();
            // the last row of items is filled up so the footers start on a row of their own
            return (count + columns - 1) / columns * columns;
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            // Example: 3 columns, 1 header, 7 items and 1 footer give 3 + 9 + 3 = 15 cells;
            // positions 0 to 2 are the header row, 3 to 9 the items, 10 and 11 empty, and 12 to 14
            // the footer row.
            return headerCells() + itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            int item = position - headerCells();
            // Header, filler and footer cells have no item, so they give null here and an id of
            // -1.
            return item >= 0 && item < this.adapter.getCount() ? this.adapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = position - headerCells();
            return item >= 0 && item < this.adapter.getCount() ? this.adapter.getItemId(item) : -1L;
        }

        @Override
        public boolean hasStableIds() {
            return this.adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            int item = position - headerCells();
            // Cells that are not items cannot be clicked or selected, which is why
            // areAllItemsEnabled is false.
            return item >= 0 && item < this.adapter.getCount() && this.adapter.isEnabled(item);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // the grid's own types, then the row views and the empty cells
            return this.adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - headerCells();
            if (item >= 0 && item < this.adapter.getCount()) {
                return this.adapter.getItemViewType(item);
            }
            // A header cell starts a row when its position is a multiple of the column count; a
            // footer cell does when its offset past the item cells is.
            int columns = columns();
            boolean rowStart = item < 0 ? (position % columns == 0)
                    : (item >= itemCells() && (item - itemCells()) % columns == 0);
            // each row view has a place of its own, so it is never recycled into another row
            return rowStart ? IGNORE_ITEM_VIEW_TYPE : this.adapter.getViewTypeCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = position - headerCells();
            if (item >= 0 && item < this.adapter.getCount()) {
                return this.adapter.getView(item, convertView, parent);
            }
            int columns = columns();
            View rowView;
            int column;
            // The header index and column come from the position, the footer's from the offset
            // past itemCells; in the example, position 12 gives footer 0, column 0, and position
            // 13 gives column 1.
            if (item < 0) {
                rowView = headers.get(position / columns);
                column = position % columns;
            } else if (item >= itemCells()) {
                int footerCell = item - itemCells();
                rowView = footers.get(footerCell / columns);
                column = footerCell % columns;
            } else {
                // the empty cells that fill up the items' last row
                rowView = null;
                // Column 1 sends the cell to the filler branch with no row view, so it is 0 tall.
                column = 1;
            }
            if (column == 0) {
                FullWidthLayout layout = new FullWidthLayout(parent.getContext());
                // The view keeps its last wrapper as parent, and addView throws for a child that
                // already has one, so it is removed from that wrapper first.
                if (rowView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) rowView.getParent()).removeView(rowView);
                }
                layout.addView(rowView);
                return layout;
            }
            // Fillers are reused from the recycler; INVISIBLE keeps their space without drawing
            // anything.
            RowFiller filler = convertView instanceof RowFiller ? (RowFiller) convertView : new RowFiller(parent.getContext());
            filler.rowView = rowView;
            filler.setVisibility(INVISIBLE);
            return filler;
        }
    }
}
