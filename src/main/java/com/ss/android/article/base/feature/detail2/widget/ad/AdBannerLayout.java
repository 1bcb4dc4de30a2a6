package com.ss.android.article.base.feature.detail2.widget.ad;

import android.content.Context;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.detail.R;

/**
 * Banner ad with image, title, description and label.
 */
public final class AdBannerLayout extends AdBaseLayout {
    private NightModeAsyncImageView bannerImage;
    private TextView titleView;
    private TextView descView;
    private TextView labelView;

    public AdBannerLayout(Context paramContext) {
		super(paramContext);
    }

    @Override
    protected final void initViews() {
		super.initViews();
		bannerImage = ((NightModeAsyncImageView) findViewById(R.id.ad_banner_image));
		titleView = ((TextView) findViewById(R.id.ad_banner_title));
		descView = ((TextView) findViewById(R.id.ad_banner_desc));
		labelView = ((TextView) findViewById(R.id.ad_banner_label));
    }

    /**
     * A zero height gives an infinite or NaN aspect ratio.
     */
    public final void setImage(String url, int width, int height) {
		bannerImage.setUrl(url);
		bannerImage.setAspectRatio((float) width / height);
    }

    public final void setTitleText(String text) {
		titleView.setText(text);
    }

    public final void setDescText(String text) {
		descView.setText(text);
    }

    public final void setLabelText(String text) {
		labelView.setText(text);
    }

    @Override
    public final void applyNightMode(boolean nightMode) {
		super.applyNightMode(nightMode);
		// Resets the image background for the theme before updating the image's own night state.
		DimensUtils.setBackgroundRes(bannerImage, AppHelpers.themedRes(R.drawable.detail_ad_banner_bg));
		titleView.setTextColor(getResources().getColorStateList(AppHelpers.themedRes(R.color.detail_ad_banner_title)));
		descView.setTextColor(getResources().getColorStateList(AppHelpers.themedRes(R.color.detail_ad_banner_desc)));
		bannerImage.updateNightMode(nightMode);
    }

    @Override
    protected final int getLayoutRes() {
		return R.layout.new_ad_banner_layout;
    }
    
}
