package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.common.utility.DimensUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.feed.presenter.PullRefreshAdManager;

/**
 * 下拉刷新以后出现的广告头, 里面包含一个广告打底图
 */
public final class PullAdHeaderLayout extends PullLoadingHeaderLayout {
    private Context context;
    public String adTag;
    public PullRefreshAdManager.AdItem currentAd;

    public PullAdHeaderLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context, mode, orientation, attrs);
        this.context = context;
        // The ad image starts INVISIBLE, so it keeps its layout space until an ad is shown.
        mAdImage = (ImageView) findViewById(R.id.pull_ad_icon);
        DimensUtils.setViewVisibility(mAdImage, View.INVISIBLE);
    }

    /**
     * Returns -1 when there is no ad image view, which keeps it apart from a real height of 0.
     */
    public final int getAdHeight() {
        return mAdImage != null ? mAdImage.getHeight() : -1;
    }

    /**
     * An ad counts only when one is bound and it still reports itself valid.
     */
    public final boolean hasAd() {
        return currentAd != null && currentAd.isValid();
    }

    public final PullRefreshAdManager.AdItem getCurrentAd() {
        return currentAd;
    }

    /**
     * Unless bit 0 of mStyleFlags is set, the ad image's height is left out of the content size, so pull
     * progress ignores the ad area.
     */
    @Override
    public final int getContentSize() {
        if ((mStyleFlags & 1) == 1
                || mAdImage == null) {
            return super.getContentSize();
        } else {
            return super.getContentSize() - mAdImage.getHeight();
        }
    }

    @Override
    public final void refreshing() {
        super.refreshing();
        // Under the same condition as getContentSize, these five views are hidden after the base
        // handling.
        if ((mStyleFlags & 1) != 1 && mAdImage != null) {
            DimensUtils.setViewVisibility(mHeaderImage, View.GONE);
            DimensUtils.setViewVisibility(mHeaderProgress, View.GONE);
            DimensUtils.setViewVisibility(mHeaderText, View.GONE);
            DimensUtils.setViewVisibility(mSubHeaderText, View.GONE);
            DimensUtils.setViewVisibility(mInnerLayout, View.GONE);
        }
    }

    @Override
    public final void onPull(int process) {
        super.onPull(process);
        if ((mStyleFlags & 1) == 1) {
            DimensUtils.setViewVisibility(mAdImage, View.GONE);
        }
    }

    /**
     * 绑定广告数据
     * @param adTag 广告位tag
     */
    public final void bindAd(Object obj, String adTag) {
        // An object that is not a valid AdItem is ignored and leaves any earlier ad bound. The
        // same happens when bit 0 of mStyleFlags is set or there is no image view.
        if (obj instanceof PullRefreshAdManager.AdItem && ((PullRefreshAdManager.AdItem) obj).isValid()) {
            if (((mStyleFlags & 1) == 1) || mAdImage == null) {
                return;
            }
            this.currentAd = (PullRefreshAdManager.AdItem) obj;
            this.adTag = adTag;
            PullRefreshAdManager.getInstance(context).showAd(context, this.currentAd, mAdImage);
        }
    }

    /** The image view the ad shows in. */
    public final ImageView getAdView() {
        return mAdImage;
    }
}
