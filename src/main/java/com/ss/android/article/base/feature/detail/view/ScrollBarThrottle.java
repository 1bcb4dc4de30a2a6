/*
 * Limits scroll bar awakening for one DetailScrollView to at most once per 16 ms.
 */
package com.ss.android.article.base.feature.detail.view;

import android.view.animation.AnimationUtils;

public final class ScrollBarThrottle {
    private DetailScrollView scrollView;
    private long lastRefreshTime;

    public final void refreshScrollBars() {
        final long refreshTime = AnimationUtils.currentAnimationTimeMillis();
        // Example: calls at 100, 110 and 117 ms awaken at 100 and 117. The call at 110 is skipped
        // because 10 < 16.
        if(refreshTime - lastRefreshTime >= 16){
            lastRefreshTime = refreshTime;
            scrollView.awakenScrollBars();
        }
    }

    ScrollBarThrottle(DetailScrollView scrollView) {
        this.scrollView = scrollView;
    }
}
