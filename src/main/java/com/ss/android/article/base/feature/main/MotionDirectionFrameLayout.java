/*
 * Frame layout that lets a SwipeDirectionHelper see each touch event before its children. While
 * visible it claims every gesture: events the helper intercepts stop here, the rest go to the
 * children, and dispatchTouchEvent returns true either way. The helper is also reached through
 * isTakeOverActive and the edge type setter.
 */
package com.ss.android.article.base.feature.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MotionDirectionFrameLayout extends FrameLayout {

    public MotionDirectionFrameLayout(@NonNull Context context) {
        super(context);
    }

    public MotionDirectionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionDirectionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MotionDirectionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Package-private and never assigned in this class; while null, events go straight to the
     * children, isTakeOverActive returns false and the edge setter does nothing.
     */
    SwipeDirectionHelper touchHandler;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An invisible layout refuses the event, so it does not receive the rest of that gesture.
        if (getVisibility() != VISIBLE) return false;
        if (touchHandler != null && touchHandler.interceptTouch(ev)) {
            return true;
        } else {
            // The children's result is ignored and true returned, so later events of the gesture
            // keep arriving even when no child took the down event.
            super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * The plain frame layout dispatch, past the helper (used when the helper hands the gesture on).
     */
    public final boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    public final boolean isTakeOverActive() {
        return touchHandler != null && touchHandler.handleFling(200F);
    }

    public void setReTakeOverTouchEventEdgeType(int edgeType) {
        if (touchHandler != null) touchHandler.directionMask = edgeType;
    }
}
