/*
 * Pages left of centre shift by 7% of width times position and every page fades with distance:
 * position -0.5 shifts -0.035 width, alpha 0.5.
 */
package com.ss.android.article.base.feature.detail2.picgroup.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PictureDetailPageTransformer implements ViewPager.PageTransformer {

    public PictureDetailPageTransformer() {
    }

    @Override
    public void transformPage(View view, float position) {
        if (position <= 0) {
            view.setTranslationX(view.getWidth() * position * 0.07F);
        } else {
            view.setTranslationX(0);
        }
        view.setAlpha(Math.max(0F, 1 - Math.abs(position)));

    }
}
