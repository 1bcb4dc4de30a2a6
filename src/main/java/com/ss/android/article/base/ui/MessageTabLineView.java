/*
 * Draws a horizontal tab indicator: a line of lineWidth, centred within one tab-wide slot, on a
 * background color. setLocation moves the slot as a fraction of the view width. onMeasure derives
 * the slot width from tabCount, and onDraw paints the background on both sides of the line.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.article.base.R;

public class MessageTabLineView extends View {

    private int lineColorRes = R.color.ssxinmian7;
    private int backgroundColorRes = R.color.transparent;
    private int lineWidth;
    private int viewWidth;
    private int viewHeight;
    /**
     * Left edge of the slot as a fraction of viewWidth; 0.5 puts it at the middle.
     */
    private float location; // 0.0f-1.0f
    private int tabWidth;
    int tabCount = 1;
    private Paint linePaint;
    private Context context;
    private Paint backgroundPaint;
    private Resources resources;

    public MessageTabLineView(Context context) {
        this(context, null);
    }

    public MessageTabLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageTabLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.resources = context.getResources();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.MessageTabLineView, defStyle, 0);
            tabCount = a.getInt(R.styleable.MessageTabLineView_tabCount, 1);
            lineColorRes = a.getResourceId(R.styleable.MessageTabLineView_lineColor, R.color.ssxinmian7);
            backgroundColorRes = a.getResourceId(R.styleable.MessageTabLineView_backgroungColor, R.color.transparent);
            lineWidth = a.getDimensionPixelSize(R.styleable.MessageTabLineView_lineWidth, 0);
            a.recycle();
        }
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(resources.getColor(backgroundColorRes));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(resources.getColor(lineColorRes));
    }

    /**
     * @param location 0.0f-1.0f
     */
    public void setLocation(float location) {
        this.location = location;

        // invalidate is called only on the main thread; any other thread uses postInvalidate.
        if (Thread.currentThread() == context.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is set by super.onMeasure(), so it is valid on the first pass too.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Each tab slot takes an equal share of the width: 300 px with 3 tabs gives 100.
        tabWidth = viewWidth / tabCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = (int) (viewWidth * location);
        int right = left + tabWidth;

        // Margin that centres the line within the slot. With viewWidth 300, tabWidth 100, location
        // 0.5 and lineWidth 40, left is 150 and space is 30, so the line spans 180 to 220. With
        // lineWidth 0 the line has no width.
        int space = (right - left - lineWidth) / 2;
        canvas.drawRect(0, 0, left + space, viewHeight, backgroundPaint);
        canvas.drawRect(left + space, 0, right - space, viewHeight, linePaint);
        canvas.drawRect(right - space, 0, viewWidth, viewHeight, backgroundPaint);
    }
}
