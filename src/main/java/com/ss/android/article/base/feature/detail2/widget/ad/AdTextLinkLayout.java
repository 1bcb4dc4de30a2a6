package com.ss.android.article.base.feature.detail2.widget.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.detail.R;

/**
 * One-line text-link ad with 5dp padding on every side.
 */
public final class AdTextLinkLayout extends LinearLayout {
    private TextView titleView;

    public AdTextLinkLayout(Context paramContext) {
		super(paramContext);
		inflate(getContext(), R.layout.new_ad_textlink_layout, this);
		titleView = ((TextView) findViewById(R.id.ad_textlink_title));
		int i = (int) DimensUtils.dip2Px(getContext(), 5.0F);
		setPadding(i, i, i, i);
		AppData.getInstance3();
		AppData.isGuardPassed();
		setBackgroundResource(AppHelpers.themedRes(R.drawable.bg_detail_action));
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
    }

    public final void setTitleText(String text) {
		titleView.setText(text);
    }

    public final void setTitleOnClickListener(View.OnClickListener clickListener) {
		titleView.setOnClickListener(clickListener);
    }

    /**
     * Recolors from the current theme lookups only; no night flag is passed in.
     */
    public final void applyNightMode() {
		setBackgroundResource(AppHelpers.themedRes(R.drawable.bg_detail_action));
		titleView.setTextColor(getResources().getColorStateList(AppHelpers.themedRes(R.color.detail_ad_textlink_title)));
	}
}
