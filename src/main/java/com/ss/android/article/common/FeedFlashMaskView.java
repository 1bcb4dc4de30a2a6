/*
 * Draws a placeholder shimmer: a diagonal two-color linear gradient fills the whole view, and its
 * start point is shifted by an animator that runs from 0 to 1 and repeats forever. The update
 * listener turns each animated fraction into a pixel offset, stores it in shimmerOffset and
 * invalidates, and onDraw builds a new gradient from that offset on each draw. startShining
 * creates the animator on first use and starts it. stopShining removes its listeners and cancels
 * it, and it runs on detach from the window and when the view is set to GONE.
 */
package com.ss.android.article.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.article.base.R;

public class FeedFlashMaskView extends View {

    private Paint paint;

    /**
     * Horizontal shift in pixels of the gradient's start point, written by the update listener and
     * read by onDraw.
     */
    int shimmerOffset;
    private ValueAnimator shineAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        // Moving range of the gradient offset: 2*(width+height^2/width)
        private int cachedRange = 0;

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // The range is computed once, on the first frame where the view has a nonzero width;
            // until then it stays 0 and so does the offset. Example: width 300 and height 100 give
            // 2 * (300 + 10000 / 300) = 2 * (300 + 33) = 666, using integer division.
            if (cachedRange == 0) {
                int height = FeedFlashMaskView.this.getHeight();
                int width = FeedFlashMaskView.this.getWidth();
                if (width != 0) {
                    cachedRange = 2 * (width + height * height / width);
                }
            }

            // Example: fraction 0.5 with a range of 666 gives an offset of 333 pixels.
            shimmerOffset = (int) ((float) animation.getAnimatedValue() * cachedRange);
            invalidate();
        }
    };

    public FeedFlashMaskView(Context context) {
        super(context);
        initPaint();
    }

    public FeedFlashMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FeedFlashMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAlpha(128);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // MIRROR tiling reflects the gradient beyond its span from (offset, 0) to (offset + width,
        // height), so moving the offset slides the bands across the rect.
        paint.setShader(new LinearGradient(shimmerOffset, 0,
                shimmerOffset + getWidth(), getHeight(),
                new int[]{getResources().getColor(R.color.feed_place_holder_mask_edge),
                        getResources().getColor(R.color.feed_place_holder_gray)},
                null,
                Shader.TileMode.MIRROR));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    public final void startShining() {
        if (getShiningAnimator() != null) {
            // Clearing first means the shared listener is attached exactly once, and it is
            // attached again after stopShining removed it.
            shineAnimator.removeAllUpdateListeners();
            shineAnimator.addUpdateListener(updateListener);
            shineAnimator.start();
        }
    }

    public final void stopShining() {
        if (shineAnimator != null) {
            shineAnimator.removeAllUpdateListeners();
            shineAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShining();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            stopShining();
        }
    }

    /**
     * Built once and reused; each cycle lasts 2000 ms and restarts from 0.
     */
    private Animator getShiningAnimator() {
        if (shineAnimator != null) {
            return shineAnimator;
        }

        shineAnimator = ValueAnimator.ofFloat(0, 1f);
        shineAnimator.setDuration(2000);
        shineAnimator.setFloatValues();
        shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shineAnimator.setRepeatMode(ValueAnimator.RESTART);
        shineAnimator.addUpdateListener(updateListener);

        return shineAnimator;
    }
}
