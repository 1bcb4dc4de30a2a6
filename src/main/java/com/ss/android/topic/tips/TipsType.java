/*
 * Lists the available tip screens, each bound to a layout resource that createTips inflates into a
 * new TipsView on every call.
 */
package com.ss.android.topic.tips;

import android.content.Context;

import com.ss.android.ugc.R;

/**
 * 声明所有可用的Tips
 */
public enum TipsType {
    LOADING(R.layout.tips_loading),
    LOADING_FAILED(R.layout.tips_loading_failed);

    protected int mLayoutRes;

    TipsType(int layoutRes) {
        mLayoutRes = layoutRes;
    }

    /**
     * 构建Tips
     * @param ctx 上下文
     * @return tips view
     */
    public final TipsView createTips(Context ctx) {
        return new TipsView(ctx, mLayoutRes);
    }
}
