/*
 * List view that calls an OnDragDismissListener when the user drags more than 50 pixels downward
 * from where the touch began. The drag only counts once the scroll listener has seen the list come
 * to rest with its first item flush with the top. canDismiss is set in onScrollStateChanged and
 * cleared on every ACTION_UP, so each new dismiss needs the list to settle at the top again. The
 * listener is held through a WeakReference, so this view does not keep it reachable.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public class DragDismissListView extends ListView {

    /**
     * Null until setOnDrag is called; a cleared reference is treated the same as no listener.
     */
    private WeakReference<OnDragDismissListener> dragListener;
    /**
     * downY and currentY are touch Y positions in this view's coordinates, truncated to whole
     * pixels.
     */
    private int downY;
    private int currentY;
    /**
     * Set only by the scroll listener and cleared on ACTION_UP; a drag can trigger the listener
     * only while it is true.
     */
    boolean canDismiss;

    public DragDismissListView(Context context) {
        super(context);
        setupScrollListener();
    }

    public DragDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener();
    }

    private void setupScrollListener() {
        // 列表停止滚动且恰好位于顶部时才允许拖动关闭
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!canDismiss && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    boolean atTop = false;
                    if (getFirstVisiblePosition() == 0) {
                        // On an empty list getChildAt(0) can be null; that case is skipped.
                        View firstVisibleView = getChildAt(0);
                        if (firstVisibleView != null && firstVisibleView.getTop() == 0) {
                            atTop = true;
                        }
                    }
                    if (atTop) {
                        canDismiss = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setOnDrag(OnDragDismissListener onDragListener) {
        this.dragListener = new WeakReference<OnDragDismissListener>(onDragListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                downY = 0;
                currentY = 0;
                canDismiss = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = (int) ev.getY();
                // The listener fires on every MOVE event beyond the threshold, not just once per
                // gesture, for as long as canDismiss stays true.
                if (currentY - downY > 50 && canDismiss) {//向下拖动超过50像素时通知监听器
                    OnDragDismissListener listener = null;
                    if (dragListener != null) {
                        listener = dragListener.get();
                    }
                    if (listener != null)
                        listener.onDragDismiss();
                }
                break;
        }
        // The event always continues to the list, so normal scrolling goes on while the dismiss
        // drag is tracked.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called from dispatchTouchEvent on the thread that delivers touch events to the view.
     */
    interface OnDragDismissListener {
        void onDragDismiss();
    }
}
