/*
 * Lays out a media ad card with a picture, title, label and content text, padded equally on every
 * side. The views and logExtra are public so other code, such as MediaOpenClickListener, can fill
 * and read them. applyNightMode recolors the texts and applies themed backgrounds to the label and
 * the card.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.detail2.widget.ad.AdBaseLayout;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.detail.R;

import org.json.JSONObject;

public final class MediaAdView extends AdBaseLayout {
    public NightModeAsyncImageView picView;
    public TextView titleView;
    private TextView labelView;
    public EllipsisTextView contentView;

    /**
     * Read by MediaOpenClickListener when it logs a click; nothing in this class sets it.
     */
    public JSONObject logExtra;

    public MediaAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.new_detail_ad_media;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 12.5 dp is converted to pixels and truncated, e.g. at density 3 it gives 37.5 and then
        // 37.
        int padding = (int) DimensUtils.dip2Px(getContext(), 12.5f);
        setPadding(padding, padding, padding, padding);
        picView = (NightModeAsyncImageView) findViewById(R.id.ad_media_pic);
        titleView = (TextView) findViewById(R.id.ad_media_title);
        labelView = (TextView) findViewById(R.id.ad_media_label);
        contentView = (EllipsisTextView) findViewById(R.id.ad_media_content);
    }

    @Override
    public void applyNightMode(boolean nightMode) {
        super.applyNightMode(nightMode);
        Resources res = getResources();
        picView.updateNightMode(nightMode);
        titleView.setTextColor(res.getColorStateList(R.color.ssxinzi1));
        labelView.setTextColor(res.getColorStateList(R.color.ssxinzi6));
        contentView.setTextColor(res.getColorStateList(R.color.ssxinzi3));
        labelView.setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_ad_media_tuiguang));

        setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_ad_bg));
    }
}
