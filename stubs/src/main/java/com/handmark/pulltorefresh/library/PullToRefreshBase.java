// Replaces com.handmark.pulltorefresh.library.PullToRefreshBase (the pull-to-refresh library,
// partly under obfuscated names; not served by any registry): a view holding a refreshable view
// (createRefreshableView(context, attrs) makes it) under a header (a.LoadingLayout). When the view
// is at its start (isReadyForPullStart()) and is pulled down, the header follows; released past the
// header's height, the view refreshes: the header shows the refreshing state and the refresh
// listener (OnRefreshListener) is called until onRefreshComplete() ends it.
// setRefreshing(true) starts a refresh from code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY }

    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING }

    public enum Orientation { VERTICAL, HORIZONTAL }

    public enum AnimationStyle {
        ROTATE, FLIP;

        public com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingLayout(Context context, Mode mode,
                                                                          Orientation orientation, TypedArray attrs) {
            // Both styles build a RotateLoadingLayout in this stub, FLIP only passing true as its
            // last argument, unlike the pull-to-refresh library, where FLIP builds a
            // FlipLoadingLayout.
            return new com.handmark.pulltorefresh.library.internal.RotateLoadingLayout(context, mode, orientation, attrs,
                    this == FLIP);
        }
    }

    // Makes the header of every pull-to-refresh view (set once by the app).
    public interface LoadingLayoutFactory {
        com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingLayout(Context context, Mode mode, Orientation orientation,
                                                                   TypedArray attrs);
    }

    // Called when the view refreshes.
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    // The refresh listener of a web view: reloads the page.
    public static class WebViewReloadListener<V extends View> implements OnRefreshListener<V> {
        @Override
        public void onRefresh(PullToRefreshBase<V> refreshView) {
            V view = refreshView.getRefreshableView();
            if (view instanceof WebView) {
                ((WebView) view).reload();
            }
        }
    }

    // Sees each touch of the view before it is handled, for its owner (the screen holding it).
    public static class OnTouchHook {
        private final Object owner;
        private int touches;

        public OnTouchHook(Object owner) {
            this.owner = owner;
        }

        // Counts the gestures; returns true to take the touch away from the view (never here).
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touches++;
            }
            return false;
        }
    }

    // Told of each state the view passes through, for its owner (the screen holding it).
    public static class StatisticsListener {
        private final Object owner;
        private int refreshes;

        public StatisticsListener(Object owner) {
            this.owner = owner;
        }

        public void onStateChanged(State state) {
            if (state == State.REFRESHING) {
                refreshes++;
                if (com.bytedance.common.utility.Logger.debug()) {
                    com.bytedance.common.utility.Logger.d("PullToRefresh",
                            owner.getClass().getSimpleName() + " pulled to refresh, " + refreshes + " times");
                }
            }
        }
    }

    private static LoadingLayoutFactory sLoadingLayoutFactory;

    public static void setAnimationStyle(LoadingLayoutFactory factory) {
        sLoadingLayoutFactory = factory;
    }

    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private final T refreshableView;
    private final com.handmark.pulltorefresh.library.internal.LoadingLayout header;
    private OnRefreshListener<T> onRefreshListener;
    private OnTouchHook touchHook;
    private StatisticsListener statisticsListener;
    private OverScrollListener overScrollListener;
    private OnViewScrollListener viewScrollListener;
    private boolean scrollingWhileRefreshingEnabled;
    private final int touchSlop;
    private boolean dragging;
    private float initialY;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // In this stub the XML attributes never choose the mode or animation style: it always
        // takes PULL_FROM_START and ROTATE, while the library reads ptrMode and ptrAnimationStyle
        // from attrs.
        this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, null, mode, style);
    }

    @SuppressWarnings("unchecked")
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle style) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.mode = mode;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header always gets a null TypedArray here, so no XML style reaches it; the library
        // hands it the view's styled attributes.
        header = sLoadingLayoutFactory != null
                ? sLoadingLayoutFactory.createLoadingLayout(context, mode, Orientation.VERTICAL, null)
                : style.createLoadingLayout(context, mode, Orientation.VERTICAL, null);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshableView = (T) createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    // Whether the refreshable view shows its start, so a pull may begin.
    protected abstract boolean isReadyForPullStart();

    // Whether the refreshable view shows its end.
    protected abstract boolean isReadyForPullEnd();

    // Restores the refreshable view's own state.
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
    }

    // Saves the refreshable view's own state.
    protected void onPtrSaveInstanceState(Bundle saveInstanceState) {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        onPtrSaveInstanceState(bundle);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable saved) {
        if (saved instanceof Bundle) {
            Bundle bundle = (Bundle) saved;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            onPtrRestoreInstanceState(bundle);
        } else {
            super.onRestoreInstanceState(saved);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header sits above the top edge until the view is pulled.
        int headerHeight = header.getMeasuredHeight();
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (viewScrollListener != null) {
            viewScrollListener.onViewScrollChanged(l, t, oldl, oldt);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final State getState() {
        return state;
    }

    public final com.handmark.pulltorefresh.library.internal.LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public final com.handmark.pulltorefresh.library.internal.LoadingLayout getHeaderLayout() {
        return header;
    }

    public final List<com.handmark.pulltorefresh.library.internal.LoadingLayout> getHeaderLayoutList() {
        return Collections.singletonList(header);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void setOnTouchHook(OnTouchHook hook) {
        this.touchHook = hook;
    }

    public final void setStatisticsListener(StatisticsListener listener) {
        this.statisticsListener = listener;
    }

    public final void setOverScrollListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public final void setOnViewScrollListener(OnViewScrollListener listener) {
        this.viewScrollListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshingEnabled = enabled;
    }

    // Whether the view is refreshing.
    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    // Ends the refresh: the header goes back up.
    public final void onRefreshComplete() {
        if (state != State.RESET) {
            setState(State.RESET, false);
        }
    }

    // Shows the refreshing state without calling the refresh listeners.
    public final void showRefreshing() {
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, false);
        }
    }

    // Moves the header to the given scroll value (negative values show the header).
    public final void setHeaderScroll(int value) {
        // The value is not clamped here, unlike the library, which limits it to the maximum pull
        // in either direction.
        scrollTo(0, value);
    }

    public final void setRefreshing(boolean notify) {
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, notify);
        }
    }

    /**
     * Only a pull from the start is handled. With PULL_FROM_END no pull ever starts, and
     * isReadyForPullEnd() is never called, whereas the library also pulls from the end under a
     * footer.
     */
    private boolean pullEnabled() {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchHook != null && touchHook.onInterceptTouchEvent(event)) {
            return true;
        }
        if (!pullEnabled() || (isRefreshing() && !scrollingWhileRefreshingEnabled)) {
            return isRefreshing() && !scrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!isRefreshing() && dy > touchSlop && isReadyForPullStart()) {
                    lastY = event.getY();
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                lastY = event.getY();
                // The distance has no upper bound here, while the library caps the pull at the
                // view's height divided by FRICTION.
                int distance = Math.round(Math.max(0f, lastY - initialY) / FRICTION);
                scrollTo(0, -distance);
                header.onPull(distance);
                if (overScrollListener != null) {
                    overScrollListener.onOverScroll(-distance, getScrollY());
                }
                int size = header.getContentSize();
                if (!isRefreshing()) {
                    setState(distance >= size && size > 0 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (state == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING, true);
                } else if (!isRefreshing()) {
                    setState(State.RESET, false);
                }
                return true;
            default:
                return false;
        }
    }

    private void setState(State newState, boolean notify) {
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case RESET:
                header.reset();
                // This stub jumps with scrollTo, both back to 0 here and to the header's height
                // when refreshing; the library moves the view with a smooth scroll in both cases.
                scrollTo(0, 0);
                break;
            case PULL_TO_REFRESH:
                header.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                header.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                header.refreshing();
                scrollTo(0, -header.getContentSize());
                if (notify) {
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                }
                break;
            default:
                break;
        }
        if (statisticsListener != null) {
            statisticsListener.onStateChanged(newState);
        }
    }
}
