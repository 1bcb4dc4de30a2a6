/*
 * Builds an Article from a JSON object holding group_id, item_id and aggr_type, through one shared
 * instance returned by getInstance; any other requested class, or null input, yields null.
 */
package com.ss.android.article.base.feature.app;

import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.util.json.JsonCreator;

import org.json.JSONObject;

/**
 * 根据 group_id、item_id、aggr_type 创建 Article 的 JsonCreator
 */
public final class GroupJsonCreator implements JsonCreator {

    private static JsonCreator sInstance = new GroupJsonCreator();

    private GroupJsonCreator() {
    }

    public static JsonCreator getInstance() {
        return sInstance;
    }

    @Override
    public Object create(Class<?> clz, JSONObject json) {
        if (clz != null && json != null) {
            if (clz == Article.class) {
                long groupId = json.optLong("group_id");
                long itemId = json.optLong("item_id");
                int type = json.optInt("aggr_type");
                Article article = null;
                // optLong yields 0 when group_id is missing, so a missing or non-positive group_id
                // returns null rather than an Article.
                if (groupId > 0) {
                    article = new Article(groupId, itemId, type);
                }
                return article;
            }
        }
        return null;
    }
}
