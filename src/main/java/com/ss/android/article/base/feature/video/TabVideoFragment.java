/*
 * Video tab variant of the recent-articles feed. It supplies video category arguments and queries
 * data on resume when the list is empty and not already loading. A category refresh is delegated
 * to the base refresh handler.
 */
package com.ss.android.article.base.feature.video;

import android.os.Bundle;

import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;

/**
 * Video tab page.
 */
public class TabVideoFragment extends ArticleRecentFragment implements ITabVideoFragment {

    private static final String TAG = "TabVideoFragment";

    @Override
    public void onResume() {
        super.onResume();
        // The isLoading check stops repeated resumes from starting overlapping queries.
        if (!isLoading() && getData().isEmpty()) {
            queryData();
        }
    }

    @Override
    public Bundle getExtraArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("category", "video");
        bundle.putInt("category_article_type", 4);
        bundle.putBoolean("on_video_tab", true);
        return bundle;
    }

    @Override
    public void onCategoryRefresh() {
        handleRefreshClick(0);
    }
}
