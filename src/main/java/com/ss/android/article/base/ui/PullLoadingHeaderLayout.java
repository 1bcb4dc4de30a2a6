/*
 * Pull-to-refresh header that drives a PullLoadingView found as the layout's header image, with
 * its size and margins chosen by an A/B setting. While the user pulls, onPullImpl turns the pulled
 * fraction into a progress value that moves only within the last pullThreshold pixels of the
 * content size. refreshingImpl starts the view's animation and resetImpl clears it. The drawable
 * hooks are empty, so a loading drawable passed in is ignored.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;

public class PullLoadingHeaderLayout extends LoadingLayout {
    private PullLoadingView loadingView;
    /**
     * Stays -1 when the header image is not a PullLoadingView, which turns off pull progress in
     * onPullImpl.
     */
    private float pullThreshold = -1;

    public PullLoadingHeaderLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        if (mHeaderImage instanceof PullLoadingView) {
            loadingView = (PullLoadingView) mHeaderImage;
        }
        DimensUtils.setViewBackgroundColor(this, getResources(), R.color.ssxinmian3);
        if (loadingView != null) {
            int topMargin = (int) DimensUtils.dip2Px(getContext(), 14.0f);
            // set the layout params for PullLoadingView
            ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
            // Margins can only be set on MarginLayoutParams. Otherwise the size is left alone and
            // only a debug line is logged, but pullThreshold is still derived from the 14dp
            // default.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
                // Old style: a 26dp view with a 6dp bottom margin and a 14dp top margin. New
                // style: a 16dp view with a 4dp bottom margin and a 12dp top margin.
                if (!AppData.getInstance().getAbSettings().isSSLoadingViewNewStyle()) {
                    marginLayoutParams.height = (int) DimensUtils.dip2Px(getContext(), 26.0f);
                    marginLayoutParams.width = (int) DimensUtils.dip2Px(getContext(), 26.0f);
                    marginLayoutParams.bottomMargin = (int) DimensUtils.dip2Px(getContext(), 6.0f);
                } else {
                    topMargin = (int) DimensUtils.dip2Px(getContext(), 12.0f);
                    marginLayoutParams.height = (int) DimensUtils.dip2Px(getContext(), 16.0f);
                    marginLayoutParams.width = (int) DimensUtils.dip2Px(getContext(), 16.0f);
                    marginLayoutParams.bottomMargin = (int) DimensUtils.dip2Px(getContext(), 4.0f);
                }
                marginLayoutParams.topMargin = topMargin;
                loadingView.setLayoutParams(marginLayoutParams);
            } else {
                Logger.d("SSLoadingLayout", "PullLoadingView's LayoutParams is not MarginLayoutParams.");
            }
            // The progress zone is 1.2 times the top margin; for example, 14dp at density 2 is 28
            // px, which gives a 33.6 px threshold.
            pullThreshold = topMargin * 1.2f;
        }
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
    }

    @Override
    protected final int getLayoutResId(PullToRefreshBase.Orientation orientation) {
        return R.layout.pull_to_refresh_header_ss;
    }

    @Override
    protected final void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected final void pullToRefreshImpl() {
    }

    @Override
    protected final void onPullImpl(float scaleOfLayout) {
        if (loadingView != null && pullThreshold > 0.0f) {

            // processBar显示逻辑为
            // |--------------------- view size -----------------------|
            // |---- prevent header from dead location -----||---- progress threshold ----|

            int layoutSize = getContentSize();
            // Progress stays 0 until the pulled distance, layoutSize × scale, passes layoutSize −
            // pullThreshold, then rises linearly. With layoutSize 200 and a threshold of 33.6, a
            // scale of 0.9 gives (180 − 166.4) / 33.6 ≈ 0.40, and a full pull gives 1.0.
            // getContentSize can be overridden by subclasses to shrink the size used here.
            float rate = Math.max(layoutSize * scaleOfLayout - (layoutSize - pullThreshold), 0.0f) / pullThreshold;
            loadingView.setPullProgress(rate);
        }
    }

    @Override
    protected final void refreshingImpl() {
        if (loadingView != null) {
            loadingView.startAnimation(null);
        }
    }

    @Override
    protected final void releaseToRefreshImpl() {
    }

    @Override
    protected final void resetImpl() {
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    /**
     * Re-themes the loading view and reads the background through themedRes, so the colour follows
     * the theme; the constructor uses the plain resource.
     */
    @Override
    public void setTheme(boolean themeChanged) {
        super.setTheme(themeChanged);
        if (loadingView != null) {
            loadingView.setTheme(themeChanged);
        }
        DimensUtils.setViewBackgroundColor(this, getResources(), AppHelpers.themedRes(R.color.ssxinmian3));
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }
}
