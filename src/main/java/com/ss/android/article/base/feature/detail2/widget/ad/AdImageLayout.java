/*
 * Image-only ad card: it inflates new_ad_image_layout, sets an image from a URL with its aspect
 * ratio plus a label text, and restyles the image background on theme change.
 */
package com.ss.android.article.base.feature.detail2.widget.ad;

import android.content.Context;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.detail.R;

public final class AdImageLayout extends AdBaseLayout {
    private NightModeAsyncImageView imageView;
    private TextView labelView;

    public AdImageLayout(Context context) {
		super(context);
    }

    @Override
    protected final void initViews() {
		super.initViews();
		imageView = ((NightModeAsyncImageView) findViewById(R.id.ad_image));
		labelView = ((TextView) findViewById(R.id.ad_image_label));
    }

    @Override
    protected final int getLayoutRes() {
		return R.layout.new_ad_image_layout;
    }

    public final void setImage(String url, int width, int height) {
		imageView.setUrl(url);
		// Width over height as a float, e.g. 600 by 300 gives 2.0.
		imageView.setAspectRatio((float) width / height);
    }

    public final void setText(String text) {
		labelView.setText(text);
    }

    @Override
    public final void applyNightMode(boolean nightMode) {
		super.applyNightMode(nightMode);
		// The themed banner background goes on the image; the card background was already reset by
		// the base class.
		DimensUtils.setBackgroundRes(imageView, AppHelpers.themedRes(R.drawable.detail_ad_banner_bg));
		imageView.updateNightMode(nightMode);
    }
}
