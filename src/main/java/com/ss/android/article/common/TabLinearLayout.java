/*
 * Draws a selection indicator under tab children: a 2dp bar as wide as the tab at selectedIndex,
 * shifted right by positionOffset times the spacing between tabs. Callers write the public fields
 * directly; writing them does not trigger a redraw, so the bar moves on the next draw.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;

public class TabLinearLayout extends LinearLayout {

    private Paint indicatorPaint;
    public int selectedIndex;
    /**
     * Fraction of one tab step that the bar has moved past selectedIndex; 0 puts it exactly under
     * the selected tab.
     */
    public float positionOffset;

    public TabLinearLayout(Context context) {
        this(context, null);
    }

    public TabLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // a LinearLayout skips onDraw unless this flag is cleared
        setWillNotDraw(false);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), R.color.ssxinzi4));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int indicatorHeight = (int) DimensUtils.dip2Px(getContext(), 2);
        int indicatorTop = getHeight() - indicatorHeight;

        // getChildAt returns null for an index out of range, and then no bar is drawn.
        View selectedView = getChildAt(selectedIndex);
        if (selectedView == null) {
            return;
        }
        // The step between tabs is taken from the first two children, so tabs need equal spacing;
        // with fewer than two children the indicator does not move.
        int step = getChildCount() > 1 ? getChildAt(1).getLeft() - getChildAt(0).getLeft() : 0;
        // Example: with the first two tabs at left 0 and 200, a selected tab at left 200 and an
        // offset of 0.5 give a bar starting at 300.
        int leftPos = (int) (selectedView.getLeft()
                + positionOffset * step);
        canvas.drawRect(leftPos, indicatorTop,
                leftPos + selectedView.getWidth(), getHeight(), indicatorPaint);
    }

}
