/*
 * Click listener that closes the title bar's popup: it removes the pending dismissPopupTask from
 * popupAnchor, then dismisses and clears the window held in popupWindowRef, skipping each step
 * whose target is null.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.view.View;

public final class DetailTitleBar$8 implements android.view.View.OnClickListener {

    private DetailTitleBar titleBar;

    public DetailTitleBar$8(DetailTitleBar bar) {
        this.titleBar = bar;
    }

    public final void onClick(View view) {
        if (this.titleBar.popupAnchor != null) {
            this.titleBar.popupAnchor.removeCallbacks(this.titleBar.dismissPopupTask);
        }
        if(this.titleBar.popupWindowRef != null && this.titleBar.popupWindowRef.get() != null){
            this.titleBar.popupWindowRef.get().dismiss();
            this.titleBar.popupWindowRef.clear();
        }
    }

}
