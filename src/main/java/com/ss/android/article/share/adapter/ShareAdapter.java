/*
 * Adapter for share targets. It copies the given items and inflates one detail_more_item view per
 * cell. Each cell's icon, label, text color and selected state are bound from its ShareItem.
 * Clicks reach onClick only when a listener was given. The holder stored as each item view's tag
 * maps the clicked view back to its ShareItem, which is passed to the listener.
 */
package com.ss.android.article.share.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.share.R;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.ui.RecyclerViewWrapper;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class ShareAdapter extends RecyclerViewWrapper.Adapter implements View.OnClickListener {
  /**
   * Own copy made in the constructor, never null; later changes to the caller's list do not show
   * here, and a null or empty list gives zero items.
   */
  private List<ShareItem> items;
  private LayoutInflater inflater;
  private ShareActionListener listener;
  private ImageLoader imageLoader;
  private Resources resources;

  @Override
  public final int getItemCount() {
    return items.size();
  }

  @Override
  public final RecyclerViewWrapper.ViewHolder onCreateViewHolder(ViewGroup parent) {
    View layout = inflater.inflate(R.layout.detail_more_item, parent, false);
    if (listener != null) {
      // One adapter serves as the click listener for every cell; without a listener the cells get
      // no click handling from this adapter.
      layout.setOnClickListener(this);
    }
    return new ShareViewHolder(layout);
  }

  @Override
  public final void onBindViewHolder(RecyclerViewWrapper.ViewHolder holder, int position) {
    ShareViewHolder vh = (ShareViewHolder) holder;
    ShareItem curItem = getItem(position);
    if (curItem != null) {
      DialogFactory.init();

      Context context = vh.icon.getContext();
      if (curItem.iconId != 0) {
        vh.icon.setImageResource(curItem.iconId);
        if (vh.icon.getDrawable() != null && vh.icon.getDrawable().isStateful()) {
          // 本来就是有状态的 drawable
        } else {
          // For a stateless icon, the vector resource is inflated twice, once under the
          // ActionIconSelected theme and once under ActionIcon, to give selected and normal looks.
          Drawable on =
              DrawableCompat.wrap(
                  VectorDrawableCompat.create(
                      vh.icon.getResources(),
                      curItem.iconId,
                      new ContextThemeWrapper(context, R.style.ActionIconSelected).getTheme()));
          Drawable off =
              DrawableCompat.wrap(
                  VectorDrawableCompat.create(
                      vh.icon.getResources(),
                      curItem.iconId,
                      new ContextThemeWrapper(context, R.style.ActionIcon).getTheme()));
          // state_selected goes first because StateListDrawable uses the first matching entry; the
          // empty state set matches every state, so it must come last.
          StateListDrawable stateful = new StateListDrawable();
          stateful.addState(new int[] {android.R.attr.state_selected}, on);
          stateful.addState(new int[] {}, off);
          vh.icon.setImageDrawable(stateful);
        }
      }

      // A positive textId wins over the plain text string; zero or a negative value falls back to
      // text.
      if (curItem.textId > 0) {
        vh.text.setText(curItem.textId);
      } else {
        vh.text.setText(curItem.text);
      }
      vh.text.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.zi1)));

      // The tag holds the holder so onClick can read its position back from the clicked view.
      vh.itemView.setSelected(curItem.selected);
      vh.itemView.setTag(vh);

      // Type 12 items load their icon from iconUrl with zero padding; without an imageLoader the
      // method returns early and skips the color filter reset below.
      if (curItem.type == 12) {
        vh.icon.setPadding(0, 0, 0, 0);
        if (imageLoader == null) {
          return;
        }
        imageLoader.loadImage(vh.icon, curItem.iconUrl);
      }
      vh.icon.setColorFilter(null);
    }
  }

  public ShareAdapter(
      Context context,
      List<ShareItem> items,
      ShareActionListener listener,
      ImageLoader imageLoader) {
    this.items = new ArrayList<>();
    this.inflater = LayoutInflater.from(context);
    this.resources = context.getResources();
    if (items != null && !items.isEmpty()) {
      this.items.addAll(items);
    }
    this.listener = listener;
    this.imageLoader = imageLoader;
  }

  private ShareItem getItem(int position) {
    // Out-of-range positions return null instead of throwing, and both callers check for null.
    return (position >= 0 && position < this.items.size()) ? this.items.get(position) : null;
  }

  @Override
  public final void onClick(View v) {
    // Only a view whose tag is a ShareViewHolder can trigger the callback; its position picks the
    // item, and a position outside the list gives null and no callback.
    Object tag = v.getTag();
    if (this.listener != null && tag instanceof ShareViewHolder) {
      ShareItem item = getItem(((ShareViewHolder) tag).position);
      if (item != null) {
        this.listener.onShareAction(item, v, null);
      }
    }
  }

  /**
   * Looks up the icon and text views once per inflated layout, so binding reuses them.
   */
  public static final class ShareViewHolder extends RecyclerViewWrapper.ViewHolder {
    public ImageView icon;
    public TextView text;

    public ShareViewHolder(View itemView) {
      super(itemView);
      this.icon = (ImageView) itemView.findViewById(R.id.icon);
      this.text = (TextView) itemView.findViewById(R.id.text);
    }
  }
}
