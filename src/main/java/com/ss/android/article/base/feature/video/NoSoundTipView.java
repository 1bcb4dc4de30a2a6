/*
 * Draws four white bars as a small animated equalizer. The bar heights come from a static height
 * list that all instances share. An endlessly repeating animation invalidates the view on every
 * frame, so onDraw runs continuously. onDraw reshuffles the list on every third call, so the bars
 * jump to new heights. The animation starts on attach and whenever visibility changes to anything
 * but GONE, and it is cleared on GONE.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoSoundTipView extends View {
    /**
     * Static draw counter shared by all instances; it starts at 1 so the first shuffle happens on
     * the third draw.
     */
    private static int mRandIndex = 1;
    /**
     * Shared across instances; each init appends four values, and after a shuffle only whatever
     * lands at indices 0 to 3 is drawn.
     */
    private static List<Integer> heightSet = new ArrayList();
	private Context mContext;

	private int mLineColor;
    private Paint mBaseLinePaint;
	private RectF mRectF1 = new RectF();
	private RectF mRectF2 = new RectF();
	private RectF mRectF3 = new RectF();
	private RectF mRectF4 = new RectF();

	public NoSoundTipView(Context context) {
        super(context);
		init(context);
	}

	public NoSoundTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NoSoundTipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mLineColor = AppHelpers.getColor(mContext, R.color.white);
		mBaseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mBaseLinePaint.setStyle(Paint.Style.FILL);
		mBaseLinePaint.setColor(mLineColor);
        heightSet.add(10);
        heightSet.add(25);
        heightSet.add(35);
        heightSet.add(50);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		// The counter cycles 1, 2, 3, and on 3 it resets to 0 and shuffles, then the increment
		// brings it back to 1.
		if (mRandIndex % 3 == 0) {
            mRandIndex = 0;
            Collections.shuffle(heightSet);
        }
        mRandIndex++;

        // Coordinates are fixed pixels with a shared bottom at 130; the top is value plus 60, so a
        // value of 10 gives a 60px bar and 50 gives a 20px bar.
        mRectF1.set(75f, (heightSet.get(0) + 60), 85f, 130f);
		mRectF2.set(90f, (heightSet.get(1) + 60), 100f, 130f);
		mRectF3.set(105f, (heightSet.get(2) + 60), 115f, 130f);
		mRectF4.set(120f, (heightSet.get(3) + 60), 130f, 130f);

		canvas.drawRect(mRectF1, mBaseLinePaint);
		canvas.drawRect(mRectF2, mBaseLinePaint);
		canvas.drawRect(mRectF3, mBaseLinePaint);
		canvas.drawRect(mRectF4, mBaseLinePaint);

	}

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE also takes the else branch and restarts the animation.
        if (visibility == GONE) {
            clearAnimation();
        } else {
            startAnim();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnim();
    }

    public void startAnim() {
        // A new animation is built on every call and replaces whatever is running on the view.
        NoSoundAnimation noSoundAnimation = new NoSoundAnimation();
        noSoundAnimation.setDuration(1000);
        noSoundAnimation.setRepeatCount(Animation.INFINITE);
        noSoundAnimation.setRepeatMode(Animation.RESTART);
        this.startAnimation(noSoundAnimation);
    }

    class NoSoundAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The animation only drives redraws, so the duration just sets the repeat cycle and
            // not the speed of the bars.
            invalidate();
        }
    }
}
