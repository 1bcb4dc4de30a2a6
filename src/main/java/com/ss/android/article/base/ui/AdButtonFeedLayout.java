/*
 * Feed variant of AdButtonLayout that inflates the same layout as the detail variant and only
 * restyles the action button when progress is shown or hidden; all other behavior comes from
 * AdButtonLayout.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;

public class AdButtonFeedLayout extends AdButtonLayout {

    public AdButtonFeedLayout(Context context) {
        super(context);
    }

    public AdButtonFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdButtonFeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getInflateLayoutId() {
        // Shares ad_button_detail_layout with AdButtonDetailLayout, so a change to that layout
        // affects both variants.
        return R.layout.ad_button_detail_layout;
    }

    @Override
    protected final void setProgressVisible(boolean show) {
        AppData.getInstance3();
        AppData.isNightMode();
        // show=true makes progressBar visible with ssxinzi8 text on a transparent background;
        // show=false hides it with GONE, so it takes no space, and restores ssxinzi6 text on the
        // begin background drawable.
        if (show) {
            DimensUtils.setViewVisibility(progressBar, View.VISIBLE);
            actionText.setTextColor(getResources().getColor(
                    AppHelpers.themedRes(
                                    R.color.ssxinzi8)));
            DimensUtils.setViewBackgroundResource(adLayout,
                                   AppHelpers.themedRes(
                                                R.color.transparent));
        } else {
            DimensUtils.setViewVisibility(progressBar, View.GONE);
            actionText.setTextColor(getResources().getColor(
                    AppHelpers.themedRes(
                                    R.color.ssxinzi6)));
            DimensUtils.setViewBackgroundResource(adLayout,
                                   AppHelpers.themedRes(
                                                R.drawable.ad_action_btn_begin_bg));
        }
    }

}
