/*
 * App ad card that uses new_ad_app_layout and adds night-mode handling for its app icon on top of
 * the base background switch.
 */
package com.ss.android.article.base.feature.detail2.widget.ad;

import android.content.Context;

import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.detail.R;

public final class AdAppLayout extends AdBaseLayout {
	
    public AdAppLayout(Context context) {
		super(context);
    }

    private NightModeAsyncImageView appicon;

    @Override
    protected final void initViews() {
		super.initViews();
		// Runs from AdBaseLayout's constructor after the layout is inflated, so the icon view
		// exists here.
		appicon = (NightModeAsyncImageView) this.findViewById(R.id.appicon);
    }

    @Override
    protected final int getLayoutRes() {
		return R.layout.new_ad_app_layout;
    }

    @Override
    public final void applyNightMode(boolean nightMode) {
		super.applyNightMode(nightMode);
		appicon.updateNightMode(nightMode);
    }
}
