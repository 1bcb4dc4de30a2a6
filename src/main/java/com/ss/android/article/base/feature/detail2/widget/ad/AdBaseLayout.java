/*
 * Base for detail-page ad cards. The constructor runs initViews, which sets the themed background,
 * inflates the layout returned by getLayoutRes into this view and, unless the flag constructor was
 * used, adds 0.5dp padding on every side. Subclasses override initViews to find their views after
 * calling super, and override applyNightMode to restyle them.
 */
package com.ss.android.article.base.feature.detail2.widget.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.detail.R;

public abstract class AdBaseLayout extends RelativeLayout {
    /**
     * 0 means padded and 1 means no padding; the flag constructor sets it before initViews so the
     * padding check sees it.
     */
    public int paddingMode = 0;

    public AdBaseLayout(Context context) {
		super(context);
		initViews();
    }

    //不设置内边距
    public AdBaseLayout(Context context, byte flag) {
		super(context);
		paddingMode = 1;
		initViews();
    }

    //初始化widget的布局
    protected void initViews() {
		AppData.getInstance3();
		AppData.isGuardPassed();
		setBackgroundResource(AppHelpers.themedRes(R.drawable.bg_detail_action));
		int i = (int) DimensUtils.dip2Px(getContext(), 0.5F);
		//把子类布局加载到当前控件
		inflate(getContext(), getLayoutRes(), this);
		if (paddingMode == 0) 
			setPadding(i, i, i, i);
    }

    protected abstract int getLayoutRes();

    public void applyNightMode(boolean nightMode) {
		setBackgroundResource(AppHelpers.themedRes(R.drawable.bg_detail_action));
    }
}
