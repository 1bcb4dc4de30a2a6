/*
 * Backs a pager with one page per screen cell plus a trailing loading page, and reuses page
 * holders per view type. setCells replaces or appends the cell list. On append it records the
 * index of the first new cell as offset, so that getItemPosition keeps earlier pages and rebuilds
 * later ones. instantiateItem takes a holder from its type's recycle stack or creates one by
 * reflection, tags the view, binds it and adds it. destroyItem pushes the holder back and removes
 * its view.
 */
package com.ss.android.lockscreen.activity.lock;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.cell.ArticleCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.CellHolder;
import com.ss.android.lockscreen.activity.lock.cell.LoadingCellHolder;
import com.ss.android.lockscreen.http.data.ScreenCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class ScreenPagerAdapter extends PagerAdapter {
    /**
     * Handed to every holder each time a page is instantiated.
     */
    CellListener listener;
    List<ScreenCell> cells;

    /**
     * 数据变化监听器
     */
    ScreenPagerAdapter.UpdateListener updateListener = null;

    /**
     * 回收的CellHolder实例
     */
    private Stack<CellHolder>[] recycledCells;
    /**
     * The index in this list is the view type (0 article, 1 loading), and recycledCells is indexed
     * the same way.
     */
    private List<Class<? extends CellHolder>> cellTypes;
    private Context context;
    private LayoutInflater inflater;
    /**
     * While true, getCount adds one loading page after the cells.
     */
    private boolean hasMore = true;
    /**
     * Index of the first cell added by the latest append; a full notifyDataSetChanged resets it to
     * 0.
     */
    private int offset = 0;

    ScreenPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        cellTypes = new ArrayList<Class<? extends CellHolder>>();
        cellTypes.add(0, ArticleCellHolder.class);
        cellTypes.add(1, LoadingCellHolder.class);
        this.context = context;
        recycledCells = new Stack[cellTypes.size()];
    }

    public final void setCells(List<ScreenCell> cellList, boolean append, boolean hasMore) {
        this.hasMore = hasMore;
        if (append) {
            if (cells == null) {
                cells = new ArrayList<ScreenCell>();
            }
            cells.addAll(cellList);
            // The offset is the old size. For example, 10 cells plus 5 appended gives offset 10,
            // so pages 0–9 stay and pages from 10 on are rebuilt.
            setOffset(cells.size() - cellList.size());
        } else {
            // The caller's list is stored by reference, so a later append adds to that same list.
            cells = cellList;
            notifyDataSetChanged();
        }
        if (updateListener != null) updateListener.onDataChanged();
    }

    final ScreenCell getCell(int position) {
        if ((cells != null) && (position >= 0) && (position < cells.size())) {
            return cells.get(position);
        }
        return null;
    }

    public final long getFirstTimestamp() {
        if ((cells == null) || (cells.size() == 0)) {
            // With no cells, the fallback is ten seconds before the current time in seconds.
            return System.currentTimeMillis() / 1000L - 10L;
        }
        return cells.get(0).behotTime;
    }

    @Override
    public final int getCount() {
        // An empty or null list still yields one page, which getViewType turns into the loading
        // page.
        if ((cells == null) || (cells.size() == 0)) {
            return 1;
        }
        // For example, 10 cells with hasMore gives 11 pages; position 10 is the loading page.
        return cells.size() + (hasMore ? 1 : 0);
    }

    final int getCellCount() {
        return cells == null ? 0 : cells.size();
    }

    @Override
    public final void notifyDataSetChanged() {
        // A full refresh rebuilds every page, so the append offset must not survive it.
        offset = 0;
        super.notifyDataSetChanged();
    }

    /**
     * This calls super directly, because the overridden notifyDataSetChanged would reset the
     * offset just set.
     */
    final void setOffset(int offset) {
        this.offset = offset;
        super.notifyDataSetChanged();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((object instanceof CellHolder)) && (((CellHolder) object).getView()
                == view);
    }

    @Override
    public final int getItemPosition(Object object) {
        if ((object instanceof CellHolder)) {
            // The returned -1 and -2 are PagerAdapter's POSITION_UNCHANGED and POSITION_NONE.
            Object tag = ((CellHolder) object).getView().getTag(R.id.lockscreen_cell_position);
            // pages before the offset keep their place, the rest are rebuilt
            if ((tag instanceof Integer)) return ((Integer) tag).intValue() < offset ? -1 : -2;
        }
        // Objects without a position tag are always rebuilt.
        return -2;
    }

    private int getViewType(int position) {
        // Pages past the cells are the loading page; without more pages the last one holds a cell.
        return position >= getCellCount() ? 1 : 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getViewType(position);
        CellHolder cellHolder = null;
        Class cellType = cellTypes.get(viewType);
        if (cellType != null) {
            Stack stack = recycledCells[viewType];
            if (stack == null) {
                stack = new Stack();
                recycledCells[viewType] = stack;
            }
            if (stack.isEmpty()) {
                try {
                    // The type needs an accessible no-arg constructor; if creation throws, null is
                    // returned and no view is added.
                    cellHolder = (CellHolder) cellType.newInstance();
                } catch (Exception e) {
                    return cellHolder;
                }
                View view = cellHolder.createView(inflater, container, context);
                // The holder is the view's plain tag. Type and position go under separate keys so
                // that destroyItem and getItemPosition can read them back.
                view.setTag(cellHolder);
                view.setTag(R.id.lockscreen_cell_view_type, Integer.valueOf(viewType));
            } else {
                // A recycled holder keeps its view and is rebound below, so its old content is
                // overwritten.
                cellHolder = (CellHolder) stack.pop();
            }
            // The position is set on every use because a recycled view still carries the position
            // of its previous page.
            cellHolder.getView().setTag(R.id.lockscreen_cell_position, position);
            cellHolder.setListener(listener);
            Object object = null;
            switch (getViewType(position)) {
                case 0:
                    object = cells.get(position);
                    break;
                default:
                    break;
            }
            // The loading page is bound with null.
            cellHolder.bind(object);
            container.addView(cellHolder.getView());
            return cellHolder;
        }
        return null;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if ((object instanceof CellHolder)) {
            CellHolder cellHolder = (CellHolder) object;
            Object tag = cellHolder.getView().getTag(R.id.lockscreen_cell_view_type);
            if ((tag instanceof Integer)) {
                // The view-type tag picks the stack, so a holder only returns to its own type's
                // pool.
                Stack stack = recycledCells[((Integer) tag).intValue()];
                if (stack == null) {
                    stack = new Stack();
                    recycledCells[((Integer) tag).intValue()] = stack;
                }
                stack.push(cellHolder);
            }
            // The view is removed even when it has no type tag, in which case the holder is simply
            // not recycled.
            container.removeView(cellHolder.getView());
        }
    }

    /**
     * Cell监听器
     */
    public interface CellListener {
        void onCellClicked(View view, ScreenCell cell);
        void onCellSelected(ScreenCell cell);
    }

    public interface UpdateListener {
        void onDataChanged();
    }
}
