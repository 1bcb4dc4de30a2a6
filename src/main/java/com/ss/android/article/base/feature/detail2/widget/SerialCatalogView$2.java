/*
 * Click listener that opens the novel's previous-group URL with the catalog view's context, then
 * logs a click_pre_group event through the catalog view.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.view.View;

import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;

public final class SerialCatalogView$2 implements View.OnClickListener {
    private SerialCatalogView serialCatalogView;
    private ArticleDetailModel.NovelInfo novelInfo;
    private long groupId;
    private long itemId;

    /**
     * The two ids are fixed at construction and sent with every click, while novelInfo is read at
     * click time.
     */
    public SerialCatalogView$2(SerialCatalogView serialCatalogView, ArticleDetailModel.NovelInfo novelInfo, long groupId, long itemId) {
        this.serialCatalogView = serialCatalogView;
        this.novelInfo = novelInfo;
        this.groupId = groupId;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(View view) {
        AdsAppActivity.openUrl(serialCatalogView.getContext(), novelInfo.preGroupUrl, null);
        serialCatalogView.logEvent("click_pre_group", groupId, itemId);
    }
}
