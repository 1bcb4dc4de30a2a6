/*
 * Overlays a dark translucent box with the text "GIF" on the image's bottom-right corner when bit
 * 2 of watermarkFlag is set. prepareWatermark creates the paints once, places the box from the
 * current size and reports whether the box has any area. onSizeChanged and onDraw both call it.
 * onDraw forces the box to be placed again whenever the size differs from the one cached in
 * viewWidth and viewHeight.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.common.NightModeAsyncImageView;

/**
 * 在图片上显示水印，水印是一个黑色半透明矩形，上方有文字提示，主要用于区分图片和GIF图等
 *
 * 使用方法：setWatermarkFlag()，传 2 显示GIF水印，默认不显示水印
 *
 */
public class WatermarkImageView extends NightModeAsyncImageView {
    private Paint backgroundPaint; // 绘制水印背景
    private Paint textPaint; // 绘制文字水印
    private RectF watermarkRect; // 水印矩形
    private int watermarkFlag; // 水印标志
    private float textWidth; // 水印文字宽度
    private float padding; // 水印内容距离边界的距离
    private int viewWidth;
    private int viewHeight;

    public WatermarkImageView(Context context) {
        super(context);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置水印标志
     * 0 不显示水印
     * 2 显示GIF水印
     */
    public void setWatermarkFlag(int watermarkFlag) {
        // Does not invalidate, so the change shows at the next draw.
        this.watermarkFlag = watermarkFlag;
    }

    /**
     * 是否显示GIF水印（标志位 2）
     */
    private boolean hasWatermarkFlag() {
        // A bit test: 2, 3 or 6 show the watermark, while 0 or 1 do not.
        return (watermarkFlag & 2) != 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            if (hasWatermarkFlag()) {
                prepareWatermark(true);
            }
        }
    }

    private boolean prepareWatermark(boolean force) {
        boolean show = false;
        if (hasWatermarkFlag()) {
            // The paints and the text width are built on first use and reused; textWidth is
            // measured at 10 sp.
            if (textPaint == null) {
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(DimensUtils.spToPx(getContext(), 10));
                textWidth = textPaint.measureText("GIF");
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Black at alpha 0xb2, about 70% opaque.
                backgroundPaint.setColor(0xb2000000);
            }

            if (watermarkRect == null || force) {
                padding = DimensUtils.dipToPx(getContext(), 3);
                viewWidth = getWidth();
                viewHeight = getHeight();

                // E.g. width 300, textWidth 20 and padding 6 give left 268. The box is the text
                // plus padding on each side, 13 dp tall, and flush with the bottom-right corner.
                float left = viewWidth - textWidth - 2 * padding;
                float top = viewHeight - DimensUtils.dipToPx(getContext(), 13);

                if (watermarkRect == null) {
                    watermarkRect = new RectF(left, top, viewWidth, viewHeight);
                } else {
                    watermarkRect.set(left, top, viewWidth, viewHeight);
                }
            }

            // False only when the box has no area.
            show = watermarkRect.width() > 0 && watermarkRect.height() > 0;
        }
        return show;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prepareWatermark(getWidth() != viewWidth || getHeight() != viewHeight)) {
            canvas.drawRect(watermarkRect, backgroundPaint);
            // The text starts padding inside the box, with its baseline padding above the bottom
            // edge.
            canvas.drawText("GIF", watermarkRect.left + padding, viewHeight - padding, textPaint);

            canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.restore();
        }
    }
}
