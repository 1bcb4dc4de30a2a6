/*
 * Builds the search URL for the category search page from the current query, or returns null when
 * there is no query.
 */
package com.ss.android.article.base.feature.category.activity;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.subscribe.activity.PgcSearchFragment;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CategorySearchFragment extends PgcSearchFragment {
    @Override
    public final String buildSearchUrl() {
        if (!AppHelpers.isEmpty(this.mQuery)) {
            try {
                StringBuilder stringBuilder = new StringBuilder(String.format(ApiUrls.SearchUrl, new Object[]{"search_channel", URLEncoder.encode(this.mQuery, "UTF-8")}));
                AdUrlHandler.appendParams(stringBuilder);
                // The day-mode flag goes into the URL fragment. It is joined with '&' when a '#'
                // already sits past the first character; otherwise it starts the fragment.
                stringBuilder.append(stringBuilder.indexOf("#") > 0 ? "&" : "#");
                stringBuilder.append("tt_daymode=");
                // tt_daymode is 0 when isGuardPassed returns true, and 1 otherwise.
                stringBuilder.append(AppData.getInstance3().isGuardPassed() ? '0' : '1');
                return stringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Also reached when UTF-8 encoding throws, after the stack trace is printed.
        return null;
    }
}
