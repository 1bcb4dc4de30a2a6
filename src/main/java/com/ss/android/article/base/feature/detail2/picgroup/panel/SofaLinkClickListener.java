/*
 * Opens an article's sofa link when clicked. Links that ErrorCodeResolver.isHttpUrl accepts go to
 * the in-app BrowserActivity with the link's title. Any other URL is handed to the system through
 * ACTION_VIEW. The article is fixed at construction, so a new listener is needed for a new
 * article.
 */
package com.ss.android.article.base.feature.detail2.picgroup.panel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

/**
 * Sofa链接点击监听者
 */
public final class SofaLinkClickListener implements View.OnClickListener {

    private SofaBar sofaBar;
    private ArticleInfo article;

    public SofaLinkClickListener(SofaBar tofaBar, ArticleInfo article) {
        this.sofaBar = tofaBar;
        this.article = article;
    }

    @Override
    public void onClick(View view) {
        // An article without a sofa link makes the click do nothing.
        if (article.sofaLink != null) {
            if (ErrorCodeResolver.isHttpUrl(article.sofaLink.url)) {
                // Explicit intent with the sofa bar's activity as context; the title travels under
                // the "title" extra.
                Intent intent = new Intent(sofaBar.activity, BrowserActivity.class);
                intent.putExtra("title", article.sofaLink.title);
                intent.setData(Uri.parse(article.sofaLink.url));
                sofaBar.activity.startActivity(intent);
            } else {
                // Non-http URLs (for example a custom app scheme) are left to whichever installed
                // app claims them.
                Uri uri = Uri.parse(article.sofaLink.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    sofaBar.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme; the click is a no-op.
                }
            }
        }
    }
}
