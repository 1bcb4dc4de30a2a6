/*
 * Stacks a banner view above an ExceedHeightLayout holding the pull refresh content, and on its
 * first layout gives the activity's motionListener a starting delta. onFinishInflate looks up the
 * banner, container and motion layout by id, so the getters return null before that. onLayout puts
 * the banner at the top and the container right below it.
 */
package com.ss.android.article.base.feature.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.feed.R;

public class ScrollLayoutForHuoshan extends RelativeLayout {

    private View scrollView;
    private ExceedHeightLayout pullRefreshContainer;
    private View recyclerView;

    public ExceedHeightLayout getPullRefreshContainer() {
        return pullRefreshContainer;
    }

    public View getRecyclerView() {
        return recyclerView;
    }

    public View getScrollView() {
        return scrollView;
    }

    public ScrollLayoutForHuoshan(Context context) {
        this(context, null);
    }

    public ScrollLayoutForHuoshan(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayoutForHuoshan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = findViewById(R.id.banner_view);
        pullRefreshContainer = (ExceedHeightLayout) findViewById(R.id.pull_refresh_container);
        recyclerView = findViewById(R.id.motion_layout);
    }

    private boolean firstLayout = true;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For example a 300 px banner with t 0 and b 1800: the banner gets 0 to 300 and the
        // container 300 to 2100, keeping an 1800 px height but reaching 300 px past this layout's
        // bottom.
        int topHeight = scrollView.getMeasuredHeight();
        pullRefreshContainer.setExtraHeight(topHeight);
        scrollView.layout(l, t, r, topHeight);
        pullRefreshContainer.layout(l, topHeight, r, b + topHeight);
        if (firstLayout) {
            // Runs once: the flag is cleared even with no listener set, so a listener attached
            // after the first layout is never called. The delta is minus scrollTopLayout's
            // measured height.
            if (firstLayoutListener != null) firstLayoutListener.activity.motionListener.canStart(
                - firstLayoutListener.activity.scrollTopLayout.getMeasuredHeight());
            firstLayout = false;
        }
    }

    private FirstLayoutCallback firstLayoutListener;

    public void setOnFirstLayoutListener(FirstLayoutCallback listener) {
        firstLayoutListener = listener;
    }

    /**
     * Only carries the activity that onLayout reaches into.
     */
    public static final class FirstLayoutCallback {
        MainActivity2 activity;

        FirstLayoutCallback(MainActivity2 activity) {
            this.activity = activity;
        }
    }
}
