/*
 * Builds the pull-to-refresh loading header from the view's ptrAnimationStyle attribute. One
 * onCreate branch of the application installs it as the global loading layout factory.
 */
package com.ss.android.article.base.app;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.article.base.ui.PullAdHeaderLayout;
import com.ss.android.article.base.ui.PullLoadingHeaderLayout;

final class PullAnimationFactory implements PullToRefreshBase.LoadingLayoutFactory {
    PullAnimationFactory() {
    }

    @Override
    public final com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingLayout(Context context,
            PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray params) {
        // The style is 2 when there are no attributes or the attribute is unset. Values 0 and 1
        // use the library's rotate and flip layouts, 3 gives the ad header, and 2 or any other
        // value gives PullLoadingHeaderLayout. For example, an unset attribute or a value of 7
        // both yield the loading header.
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
