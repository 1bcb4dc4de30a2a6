/*
 * Draws a circular progress ring over whatever the ImageView itself draws, sweeping from the top
 * in proportion to progress over max. Callers change state only through the synchronized setters,
 * and setProgress repaints with postInvalidate so it can be called off the UI thread; onDraw then
 * reads progress, max and the stroke settings. While isStop is set, every setProgress stores 0, so
 * the ring stays empty until the flag is cleared.
 */
package com.ss.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleView extends ImageView {

    /**
     * When true, setProgress discards its argument and stores 0 instead.
     */
    private boolean isStop = false;
    // 圆弧的矩形区域
    private RectF arcBounds = new RectF();
    // 画圆环的画笔
    private Paint paint = new Paint();
    // 圆环颜色
    private int color = Color.WHITE;
    // 圆环宽度
    private float strokeWidth = 2;
    // 最大值
    private int max = 5000;
    // 当前进度
    private int progress = 0;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre and radius come from the width alone, so the ring fits a square view, and
        // subtracting half the stroke keeps the line inside the view: width 100 with stroke 2
        // gives centre 50, radius 49 and a box from 1 to 99.
        int left = getWidth() / 2;
        int radius = (int) (left - strokeWidth / 2);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        arcBounds.left = left - radius; // 左上角x
        arcBounds.top = left - radius; // 左上角y
        arcBounds.right = left + radius; // 右下角x
        arcBounds.bottom = left + radius; // 右下角y
        paint.setStyle(Paint.Style.STROKE); // 不显示中间
        paint.setAntiAlias(true);
        // 根据进度画圆弧
        canvas.drawArc(arcBounds, -90, 360 * progress / max, false, paint);
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("less than 0");
        }
        // Values above max are clamped to max; negative values throw instead.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            if (isStop) {
                this.progress = 0;
            }
            postInvalidate();
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized void setIsStop(boolean isStop) {
        this.isStop = isStop;
    }

    public synchronized boolean getIsStop() {
        return isStop;
    }
}
