/*
 * Routes the detail-page entry points to two activities: plain detail intents target
 * NewDetailActivity, video ones target NewVideoDetailActivity, and direct opening goes through
 * NewDetailActivity's static helper.
 */
package com.ss.android.article.base.feature.detail2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.view.NewVideoDetailActivity;
import com.ss.android.article.base.feature.model.Article;

public final class DetailNavigator implements DetailIntentFactory {
    @Override
    public final void openDetail(Context context, Article article, long groupId, String extraJson) {

        NewDetailActivity.openArticle(context, article, groupId, extraJson);
    }

    @Override
    public final Intent createDetailIntent(Context context, Bundle params) {
        Intent intent = new Intent(context, NewDetailActivity.class);
        // A null bundle gives an intent with no extras instead of failing, and a non-null bundle's
        // entries are copied into the intent as given.
        if (params != null) {
            intent.putExtras(params);
        }
        return intent;
    }

    @Override
    public final Intent createVideoDetailIntent(Context context, Bundle params) {
        Intent intent = new Intent(context, NewVideoDetailActivity.class);
        // Same null handling as the plain detail intent.
        if (params != null) {
            intent.putExtras(params);
        }
        return intent;
    }
}
