/*
 * Declares how a detail page is opened: started directly for an article, or built as an Intent the
 * caller starts itself.
 */
package com.ss.android.article.base.feature.detail2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.article.base.feature.model.Article;

public interface DetailIntentFactory {
    void openDetail(Context context, Article article, long groupId, String extraJson);

    Intent createDetailIntent(Context context, Bundle params);

    Intent createVideoDetailIntent(Context context, Bundle params);
}
