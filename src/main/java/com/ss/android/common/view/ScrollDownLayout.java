/*
 * Lets the user pull a list's container down while the list is scrolled to its very top. The
 * scroll listener or refresh() keeps listAtTop current. onInterceptTouchEvent takes over a gesture
 * once the finger moves down past the touch slop while listAtTop holds. onTouchEvent then shifts
 * every child by the finger's distance from the down point, and on up or cancel animates them back
 * to zero. scrollListener only has an effect after it is registered on the list, and refresh()
 * only reads a list given through setAssociatedListView or attachListView.
 */
package com.ss.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * A layout around a list that can be pulled down: while the list inside (scrollView) stands at
 * its top, a downward drag moves the layout's content down instead of the list, and it slides
 * back on release. The list reports its scrolling through scrollListener.
 */
public class ScrollDownLayout extends FrameLayout {
    public View scrollView;
    private AbsListView listView;
    /**
     * Starts true, so when no list is attached a downward drag can be taken at once.
     */
    private boolean listAtTop = true;
    /**
     * The distance in pixels that a finger must travel before a move counts as a drag, as the
     * system reports it.
     */
    private final int touchSlop;
    /**
     * The Y of the last ACTION_DOWN; the slop check and the drag offset both measure from it.
     */
    private float downY;
    /**
     * Once true, onInterceptTouchEvent returns true for the rest of the gesture, so later events
     * go to onTouchEvent and not to the list.
     */
    private boolean dragging;

    public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Recomputed on every scroll callback, so a drag can start as soon as the list reaches
            // its top.
            listAtTop = isAtTop(view);
        }
    };

    public ScrollDownLayout(Context context) {
        this(context, null);
    }

    public ScrollDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void attachListView(AbsListView listView) {
        this.listView = listView;
    }

    /** The list inside that the layout follows (a list view registers itself when attached). */
    public void setAssociatedListView(View view) {
        scrollView = view;
        if (view instanceof AbsListView) {
            // Only an AbsListView can be tested for being at its top; any other view is only
            // stored in scrollView.
            attachListView((AbsListView) view);
        }
        refresh();
    }

    /** Reads again whether the list stands at its top. */
    public void refresh() {
        // With no list attached, the list is treated as being at its top.
        listAtTop = listView == null || isAtTop(listView);
    }

    private static boolean isAtTop(AbsListView view) {
        // An empty list has no first child to measure, so it counts as being at its top.
        if (view.getChildCount() == 0) {
            return true;
        }
        // The first item must be the first one shown and must not sit above the top padding; with
        // paddingTop 10 and a child top of 4, the list has scrolled by 6 px and is not at its top.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts: with a slop of 24, a down at y=100 and a move to
                // y=130, 30 > 24 starts the drag; an upward move never does.
                if (listAtTop && event.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the down event, so the later events of the gesture keep coming here when
                // no child took them.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the first down point, so the content also covers the
                // slop distance already moved; clamping at 0 keeps the content from moving above
                // its place.
                float offset = Math.max(0, event.getY() - downY);
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so that the next gesture must pass the slop check again before it is
                // taken.
                dragging = false;
                for (int i = 0; i < getChildCount(); i++) {
                    // Each child slides back to its place with the default animation.
                    getChildAt(i).animate().translationY(0).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
