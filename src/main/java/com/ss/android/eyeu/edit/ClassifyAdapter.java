/*
 * Shows a list of strings as a horizontal-or-vertical RecyclerView of TextViews, with one selected
 * row drawn at full opacity and the rest dimmed to unselectedAlpha. Colour, shadow, size in dp and
 * optional fixed width and height are kept in adapter fields and applied again on every bind.
 * setSelectedPosition and setTextColor change that state and then rebind every row. A tap reports
 * the row index and the on-screen horizontal centre of the tapped view to the listener.
 */
package com.ss.android.eyeu.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.eyeu.R;

import java.util.List;

public final class ClassifyAdapter extends RecyclerView.Adapter {

  private Context context;
  private LayoutInflater inflater;
  OnScrollRequestListener listener;
  public List<String> items;
  /**
   * -1 means no row is selected; the constructor sets 0, so the first row starts out selected.
   */
  private int selectedPosition = -1;
  private int textColor;
  private boolean hasShadow = false;
  /**
   * -1 leaves the width from the item layout unchanged; any other value is passed to setWidth in
   * pixels.
   */
  private int fixedWidth = -1;
  public int fixedHeight = -1;
  public float unselectedAlpha = 0.5f;
  /**
   * Applied in dp units at bind time, so 16 gives the same physical size on any screen density.
   */
  public int textSize;

  public final class ClassifyViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    ClassifyViewHolder(View view) {
      super(view);
      // The root of R.layout.item_text must itself be a TextView, or this cast throws
      // ClassCastException.
      textView = (TextView) view;
    }
  }

  public ClassifyAdapter(Context context, List<String> items, final OnScrollRequestListener listener) {
    this.context = context;
    this.items = items;
    this.listener = listener;

    inflater = LayoutInflater.from(this.context);

    selectedPosition = 0;
    textColor = 0xFF000000;
    textSize = 16;
  }

  @Override
  public final int getItemCount() {
    // A null list is shown as an empty list rather than throwing.
    return items == null ? 0 : items.size();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    ClassifyViewHolder viewHolder = (ClassifyViewHolder) holder;

    viewHolder.textView.setText(items.get(position));
    viewHolder.textView.setTextColor(textColor);
    // Shadow radius is 2 with half-transparent black when hasShadow is set; a radius of 0 removes
    // the shadow layer, which matters because holders are reused.
    viewHolder.textView.setShadowLayer((float) (hasShadow ? 2.0 : 0.0), 0.0f, 0.0f, Color.argb(127, 0, 0, 0));
    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    if (fixedWidth != -1) {
      viewHolder.textView.setWidth(fixedWidth);
    }
    if (fixedHeight != -1) {
      viewHolder.textView.setHeight(fixedHeight);
    }

    // Alpha is set in both branches because a recycled holder may still carry the previous row's
    // alpha.
    boolean selected = selectedPosition == position;
    if (selected) {
      viewHolder.textView.setAlpha(1f);
    } else {
      viewHolder.textView.setAlpha(unselectedAlpha);
    }

    viewHolder.textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Rect globalVisibleRect = new Rect();
        v.getGlobalVisibleRect(globalVisibleRect);
        if (listener != null) {
          // The centre is the midpoint of the view's visible rectangle in screen coordinates, for
          // example left 100 and right 300 give 200.
          listener.onItemClick(position, (globalVisibleRect.right + globalVisibleRect.left) / 2);
        }
      }
    });
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.item_text, parent, false);
    return new ClassifyViewHolder(view);
  }

  public final void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
    // A full refresh rebinds both the old and the new selected row so their alpha values update.
    notifyDataSetChanged();
  }

  public final void setTextColor(@ColorInt int textColor) {
    this.textColor = textColor;
    // Every colour except opaque black turns the shadow on, for example white 0xFFFFFFFF gets a
    // shadow and 0xFF000000 does not.
    this.hasShadow = (textColor != 0xFF000000);
    notifyDataSetChanged();
  }

  public interface OnScrollRequestListener{
    void onItemClick(int index, int centerX);
  }
}
