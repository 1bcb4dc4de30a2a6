package com.ss.android.article.base.feature.detail2;

/**
 * A detail page that has something to do before the screen's favor button toggles its item's favor
 * (FavorPresenter asks it first).
 */
public interface FeatureConfig {
    void onBeforeFavor();
}
