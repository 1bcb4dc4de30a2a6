/*
 * Detail-page variant of AdButtonLayout: it supplies the layout to inflate, switches the action
 * button between a progress state and its normal look, and maps the ad type to a log event name.
 * Theme changes and card-show logging are no-ops, and isFeedMode reports false.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;

public class AdButtonDetailLayout extends AdButtonLayout {

    public AdButtonDetailLayout(Context context) {
        super(context);
    }

    public AdButtonDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdButtonDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getInflateLayoutId() {
        return R.layout.ad_button_detail_layout;
    }

    /**
     * Empty and final, so theme switches leave this layout unchanged and subclasses cannot add
     * handling.
     */
    @Override
    public final void applyTheme(boolean isNightMode) {
    }

    @Override
    protected final void setProgressVisible(boolean show) {
        AppData.getInstance3();
        AppData.isNightMode();
        // While progress shows, the bar is visible over a transparent background with ssxinzi8
        // text; otherwise the bar is removed and the begin background with ssxinzi6 text returns.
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

    @Override
    protected String getEventName() {
        // Calling equals on the constant keeps a null type from throwing; a null or unknown type
        // yields an empty name.
        if ("app".equals(adData.type)) {
            return "detail_download_ad";
        } else {
            if ("web".equals(adData.type)) {
                return "embeded_ad";
            } else if ("action".equals(adData.type)) {
                    return "detail_call";
            } else {
                return "";
            }
        }
    }

    @Override
    protected final boolean isFeedMode() {
        return false;
    }

    @Override
    protected final void sendCardShowLog() {

    }

}
