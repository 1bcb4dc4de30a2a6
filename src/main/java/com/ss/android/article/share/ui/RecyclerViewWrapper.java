/*
 * Wraps three RecyclerView extension points so that subclasses implement simpler signatures. The
 * adapter drops the view type, the holder records the position it was bound to, and the item
 * decoration receives only the item count. The constructor sets a horizontal LinearLayoutManager,
 * so the row scrolls sideways unless a caller replaces it.
 */
package com.ss.android.article.share.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A row of a share panel: a horizontally scrolling RecyclerView whose holders know the position
 * they were last bound to, and whose decorations see the item count.
 */
public class RecyclerViewWrapper extends RecyclerView {

    public RecyclerViewWrapper(Context context) {
        this(context, null);
    }

    public RecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

        /**
         * Final and ignoring viewType, so every row uses one kind of holder, made by the
         * one-argument method.
         */
        @Override
        public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent);
        }

        @Override
        public final void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            // Payloads are dropped and the position is stored before the two-argument bind runs. A
            // partial update therefore rebinds fully, and holder.position always matches the
            // latest bind.
            holder.position = position;
            onBindViewHolder(holder, position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays -1 until the holder is first bound.
         */
        public int position = -1;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class ItemState {
        public final int itemCount;

        ItemState(int itemCount) {
            this.itemCount = itemCount;
        }
    }

    public abstract static class ItemDecoration extends RecyclerView.ItemDecoration {
        public abstract void getItemOffsets(Rect outRect, View view, ItemState state);

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Makes a new ItemState on each call with the count from RecyclerView's State. For
            // example, with 7 items a subclass can treat a child whose position is 6 as the last
            // one.
            getItemOffsets(outRect, view, new ItemState(state.getItemCount()));
        }
    }
}
