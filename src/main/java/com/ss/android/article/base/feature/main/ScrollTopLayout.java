/*
 * Frame layout that takes the full screen height, plus the navigation bar height when there is
 * one, whatever height its parent offers, and stretches its banner child to match. It can also
 * pass touch events to an extra listener after its children have seen them, letting that listener
 * decide whether they are consumed.
 */
package com.ss.android.article.base.feature.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.feed.R;

public class ScrollTopLayout extends FrameLayout {

    public ScrollTopLayout(@NonNull Context context) {
        super(context);
    }

    public ScrollTopLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private View banner;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        banner = findViewById(R.id.banner);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // The extra height from AppHelpers.navigationBarHeight is added only when AppHelpers.hasNavigationBar holds;
        // the screen height is always added.
        if (AppHelpers.hasNavigationBar(getContext())) {
            height += AppHelpers.navigationBarHeight(getContext());
        }
        height += DimensUtils.getScreenHeight(getContext());
        // The parent's height spec is never read; the banner is measured at exactly the computed
        // height, e.g. 1920 + 126 = 2046 px, and its measured width becomes this layout's width.
        banner.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(banner.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The banner gets the same box this layout received from its parent.
        banner.layout(l, t, r, b);
    }

    private OnTouchListener dispatchTouchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchListener != null) {
            // With a listener set, the children always get the event first, but their result is
            // dropped and the listener's return value decides whether the event is consumed.
            super.dispatchTouchEvent(ev);
            return dispatchTouchListener.onTouch(this, ev);
        }
        // Without a listener this is the plain frame layout dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null restores plain dispatch.
     */
    public void setDispatchTouchListener(OnTouchListener dispatchTouchListener) {
        this.dispatchTouchListener = dispatchTouchListener;
    }
}
