/*
 * Handles taps on the banner ad view by opening the bound info's bannerAdModel through the owning
 * section, and does nothing while no info is bound.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.view.View;

final class TextAdClickListener implements View.OnClickListener {
    private RelatedVideoSection owner;

    TextAdClickListener(RelatedVideoSection owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (this.owner.articleInfo != null) {
            this.owner.openAdAction(this.owner.activity, this.owner.articleInfo.bannerAdModel);
        }
    }
}
