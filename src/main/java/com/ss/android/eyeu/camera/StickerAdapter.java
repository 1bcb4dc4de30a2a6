/*
 * Shows the sticker items as a grid of square icons. setItems copies the given list and
 * setSelectedItem records which item gets the frame, and both then redraw every row. Binding
 * reuses FilterAdapter's icon holder and shows an item whose status is downloading at half
 * opacity. A tap is reported to the shared click listener by adapter position.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.camera.effect.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet's stickers: a square icon each (the item's icon), the selected one framed, one
 * being downloaded shown faded.
 */
public class StickerAdapter extends RecyclerView.Adapter<FilterAdapter.IconHolder> {
    /**
     * Public, so callers can look up the item at the position a click reports; setItems swaps in a
     * copy, so later edits to the caller's list do not show here.
     */
    public List<StickerItem> items = new ArrayList<>();
    private final Context context;
    private final int itemSize;
    private final FilterAdapter.ItemClickListener listener;
    private StickerItem selectedItem;

    public StickerAdapter(Context context, int itemSize, FilterAdapter.ItemClickListener listener) {
        this.context = context;
        this.itemSize = itemSize;
        this.listener = listener;
    }

    public void setItems(List<StickerItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setSelectedItem(StickerItem item) {
        selectedItem = item;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FilterAdapter.IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterAdapter.IconHolder(context, itemSize);
    }

    @Override
    public void onBindViewHolder(FilterAdapter.IconHolder holder, final int position) {
        StickerItem item = items.get(position);
        // Selection is decided by equals, so a fresh list whose items compare equal keeps its
        // frame; a null selectedItem frames nothing.
        holder.bind(item.icon, item.equals(selectedItem));
        holder.itemView.setAlpha(item.status == StickerItem.STATUS_DOWNLOADING ? 0.5f : 1.0f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case taps do nothing; the position reported
                // is the one captured when this row was bound.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }
}
