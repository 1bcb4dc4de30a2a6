/*
 * Public factory with the same loading layout selection: it reads ptrAnimationStyle from the view
 * attributes and builds the matching pull-to-refresh header.
 */
package com.ss.android.article.base.app;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.article.base.ui.PullAdHeaderLayout;
import com.ss.android.article.base.ui.PullLoadingHeaderLayout;

public final class PullAnimationFactoryPublic implements PullToRefreshBase.LoadingLayoutFactory {
    public PullAnimationFactoryPublic() {
    }

    @Override
    public final com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingLayout(Context context,
            PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray params) {
        // With null params or an unset attribute the style is 2. Values 0 and 1 map to the
        // library's rotate and flip layouts, 3 to the ad header, and everything else to
        // PullLoadingHeaderLayout. For example, a value of 5 falls through to the default loading
        // header.
        int animaStyle = 2;
        if (params != null) {
            animaStyle = params.getInteger(R.styleable.PullToRefresh_ptrAnimationStyle, 2);
        }

        com.handmark.pulltorefresh.library.internal.LoadingLayout layout;
        switch (animaStyle) {
            case 0:
                layout = PullToRefreshBase.AnimationStyle.ROTATE.createLoadingLayout(context, mode, orientation, params);
                break;

            case 1:
                layout = PullToRefreshBase.AnimationStyle.FLIP.createLoadingLayout(context, mode, orientation, params);
                break;

            case 3:
                layout = new PullAdHeaderLayout(context, mode, orientation, params);
                break;

            default:
                layout = new PullLoadingHeaderLayout(context, mode, orientation, params);
        }

        return layout;
    }
}
