/*
 * Binds a caller-filled list of FilterItem to square SimpleDraweeView icons. The selection lives
 * in selectedItem and is matched with equals at bind time, so any item equal to it is framed. A
 * click records the new selection, rebinds every row and then tells the listener the position.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.camera.effect.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet's filters: a square icon each (the item's fileUri), the selected one framed.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.IconHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public List<FilterItem> items = new ArrayList<>();
    private final Context context;
    private final int itemSize;
    private final ItemClickListener listener;
    /**
     * Null means no row is framed.
     */
    private FilterItem selectedItem;

    public FilterAdapter(Context context, int itemSize, ItemClickListener listener) {
        this.context = context;
        this.itemSize = itemSize;
        this.listener = listener;
    }

    public void setSelectedItem(FilterItem item) {
        selectedItem = item;
        // Rebinding every row removes the old frame.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every holder is a square of itemSize pixels.
        return new IconHolder(context, itemSize);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, final int position) {
        FilterItem item = items.get(position);
        holder.bind(item.fileUri, item.equals(selectedItem));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The selection is set before the
                // listener runs, so the listener already sees the new selection.
                selectedItem = items.get(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * One square icon of the sheet's lists; the selected one gets a white frame.
     */
    static final class IconHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView iconView;

        IconHolder(Context context, int size) {
            super(new SimpleDraweeView(context));
            iconView = (SimpleDraweeView) itemView;
            iconView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        }

        void bind(String uri, boolean selected) {
            // An empty or null uri clears the image.
            iconView.setImageURI(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
            // The frame is padding over a white background, a twentieth of the width but at least
            // 2 px: 60 px gives 3 and 30 px gives 2.
            int frame = selected ? Math.max(2, iconView.getLayoutParams().width / 20) : 0;
            iconView.setPadding(frame, frame, frame, frame);
            iconView.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        }
    }
}
