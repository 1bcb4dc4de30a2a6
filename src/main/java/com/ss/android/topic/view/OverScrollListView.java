/*
 * A ListView that fans scroll events out to any number of listeners and reports the vertical delta
 * and position of each over-scroll to one OverScrollListener. The constructor installs a single
 * dispatcher with the framework, and the overridden setOnScrollListener only adds to the list that
 * dispatcher walks. When attached to a window, the list registers itself with the nearest
 * enclosing ScrollDownLayout.
 */
package com.ss.android.topic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.OverScrollListener;
import com.ss.android.common.view.ScrollDownLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 该类的目的在于为了hack listview的overScrollBy方法. 在scroll down互动场景, 需要对于scroll方向判断
 */
public final class OverScrollListView extends ListView {
    /**
     * A copy-on-write list lets listeners be added while a dispatch loop is iterating, without a
     * concurrent modification error.
     */
    private List<OnScrollListener> scrollListeners = new CopyOnWriteArrayList<AbsListView.OnScrollListener>();
    private OverScrollListener overScrollListener;

    public OverScrollListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Calling super here bypasses the override below, so this dispatcher is the only listener
        // the framework holds.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener listener : scrollListeners) {
                    if (listener != null) {
                        listener.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener listener : scrollListeners) {
                    if (listener != null) {
                        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }
        });
    }

    public final void setOverScrollListener(OverScrollListener listener) {
        overScrollListener = listener;
    }

    @Override
    public final void setOnScrollListener(OnScrollListener listener) {
        // Each call appends, so listeners are never replaced; null entries are stored but skipped
        // during dispatch.
        scrollListeners.add(listener);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Walks up the parent chain and stops at the first ScrollDownLayout, so any further out
        // are not given this list.
        while (parent != null) {
            if (parent instanceof ScrollDownLayout) {
                ((ScrollDownLayout) parent).setAssociatedListView(this);
                break;
            }
            parent = parent.getParent();
        }
    }

    @Override
    protected final boolean overScrollBy(int deltaX,
                                   int deltaY,
                                   int scrollX,
                                   int scrollY,
                                   int scrollRangeX,
                                   int scrollRangeY,
                                   int maxOverScrollX,
                                   int maxOverScrollY,
                                   boolean isTouchEvent) {
        if (overScrollListener != null) {
            // The listener is called before the default over-scroll handling runs, and it receives
            // only deltaY and scrollY.
            overScrollListener.onOverScroll(deltaY, scrollY);
        }
        return super.overScrollBy(deltaX,
                deltaY,
                scrollX,
                scrollY,
                scrollRangeX,
                scrollRangeY,
                maxOverScrollX,
                maxOverScrollY,
                isTouchEvent);
    }
}
