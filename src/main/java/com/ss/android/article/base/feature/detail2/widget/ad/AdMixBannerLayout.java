package com.ss.android.article.base.feature.detail2.widget.ad;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.detail.model.AdCellVideo;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.detail.R;

/**
 * Banner ad bound from an AdCellVideo, showing its title and label2.
 */
public final class AdMixBannerLayout extends AdBaseLayout {
    private NightModeAsyncImageView bannerImage;
    private TextView descView;
    private TextView labelView;

    public AdMixBannerLayout(Context paramContext) {
		super(paramContext);
    }

    @Override
    protected final void initViews() {
		super.initViews();
		bannerImage = ((NightModeAsyncImageView) findViewById(R.id.ad_mix_banner_image));
		descView = ((TextView) findViewById(R.id.ad_mix_banner_desc));
		labelView = ((TextView) findViewById(R.id.ad_mix_banner_label));
    }

    @Override
    protected final int getLayoutRes() {
		return R.layout.new_ad_mix_banner_layout;
    }

    public final void bind(AdCellVideo paramAdCellVideo) {
		// A null cell leaves the previous texts in place.
		if (paramAdCellVideo != null) {
			descView.setText(paramAdCellVideo.title);
			labelView.setText(paramAdCellVideo.cellLabel);
		}
	}

    public final void setImage(String url, int width, int height) {
		bannerImage.setUrl(url);
		bannerImage.setAspectRatio((float) width / height);
	}

    @Override
    public final void applyNightMode(boolean nightMode) {
		super.applyNightMode(nightMode);
		Resources localResources = getContext().getResources();
		// The same themed background goes on both the whole layout and the image.
		int backgroundResId = AppHelpers.themedRes(R.drawable.detail_ad_banner_bg);
		DimensUtils.setBackgroundRes(this, backgroundResId);
		DimensUtils.setBackgroundRes(bannerImage, backgroundResId);
		descView.setTextColor(getResources().getColorStateList(AppHelpers.themedRes(R.color.detail_ad_banner_desc)));
		bannerImage.updateNightMode(nightMode);
		// The label color comes from a fixed resource with no theme lookup, unlike the description
		// above.
		labelView.setTextColor(localResources.getColorStateList(R.color.ssxinzi12));
    }
}
