/*
 * A RecyclerView decoration that reserves a 1 dp gap under each item and draws a line of the given
 * color there. getItemOffsets and the paint stroke use the same pixel height. onDraw draws a line
 * for each child currently attached to the parent, before the children themselves are drawn.
 */
package com.ss.android.bling.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

  private Paint dividerPaint;
  private int dividerHeight;

  /**
   * @param context 上下文
   * @param color 颜色
   */
  public DividerItemDecoration(Context context, int color) {
    // The helper converts 1 dp to pixels; the result serves as both the gap size and the stroke
    // width.
    this.dividerHeight = com.ss.android.common.util.CommonHelpers.dipToPx(context, 1.0F);
    dividerPaint = new Paint();
    dividerPaint.setColor(color);
    dividerPaint.setStrokeWidth(dividerHeight);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(0, 0, 0, dividerHeight);
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    final int right = parent.getWidth() - parent.getPaddingRight();
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The stroke is centered on the item's bottom edge plus its margin, so half of it falls in
      // the reserved gap and half over the item. It runs from x 0, ignoring left padding, to the
      // inner edge of the right padding.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top;
      final int left = 0;
      c.drawLine(left, top, right, bottom, dividerPaint);
    }
  }
}
