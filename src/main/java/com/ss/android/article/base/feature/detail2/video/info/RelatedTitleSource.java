/*
 * Supplies the ListPager with a key for each related position, built from the list in the owner's
 * current articleInfo that matches the pager type. The list is looked up again on every call, so
 * keys follow the ArticleInfo the section bound most recently. A position with no usable entry
 * falls back to ListPager's own key.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.app.pager.ListPager;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.ExtraInfo;
import com.ss.android.article.base.feature.model.FeedCell;

import java.util.List;

final class RelatedTitleSource extends ListPager {
    private RelatedVideoSection owner;
    private int type;
    private boolean useTitleSplit;

    /**
     * The url passed in is the key of the article whose related list this pager serves;
     * useTitleSplit makes each id-based key include the entry's videoId.
     */
    RelatedTitleSource(RelatedVideoSection owner, String url) {
        super(url, 8, (byte) 0);
        this.owner = owner;
        this.type = 8;
        this.useTitleSplit = true;
    }

    /**
     * 按条目类型生成对应位置的标识
     */
    @Override
    protected final String getItemKey(int position) {
        List<Article> itemList = null;
        List<FeedCell> feedCellList = null;
        List<ExtraInfo> fanList = null;
        if (this.owner.articleInfo != null) {
            // Cell lists (types 8 and 11), article lists (9 and 10) and fan info (17) each fill a
            // different local, so only one of the branches below can apply.
            switch (type) {
                case 8:
                case 11:
                    feedCellList = this.owner.articleInfo.relatedCells;
                    break;
                case 9:
                    itemList = this.owner.articleInfo.articleList;
                    break;
                case 10:
                    itemList = this.owner.articleInfo.extraArticleList;
                    break;
                case 17:
                    fanList = this.owner.articleInfo.fanInfoList;
                    break;
            }
        }

        String url = null;
        if(position >= 0 && itemList != null && position < itemList.size() ){
            Article item = itemList.get(position);
            if (item == null) {
                url = super.getItemKey(position);
            } else {
                // With a group id above 1 the key comes from the ids; otherwise the open-page URL,
                // then the open URL, then the default key are tried in that order.
                if (item.groupId > 1) {
                    url = AppHelpers.itemKey(item.groupId, item.itemId, this.useTitleSplit ? item.videoId : null);
                } else {
                    if (!TextUtils.isEmpty(item.openPageUrl)) {
                        url = item.openPageUrl;
                    } else {
                        url = item.openUrl;
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = super.getItemKey(position);
                    }
                }
            }

        }else{
            url = super.getItemKey(position);
        }

        // For fan info the key is the two counts joined by an underscore, so 120 fans and 30 users
        // give "120_30".
        if (type == 17
                && fanList != null && position < fanList.size()) {
            ExtraInfo extraInfo = fanList.get(position);
            if (extraInfo != null) {
                url = extraInfo.fansCount + "_" + extraInfo.userCount;
            }

        }

        // Checked last, so for cell lists the entry's id key replaces the default key set above
        // whenever the cell has an entry.
        if ((type == 8
                || type == 11)
                && feedCellList != null && position < feedCellList.size() ) {

            Article item = feedCellList.get(position).entry;
            if (item != null) {
                url = AppHelpers.itemKey(item.groupId, item.itemId, this.useTitleSplit ? item.videoId : null);
            }
        }
        return url;
    }

}
