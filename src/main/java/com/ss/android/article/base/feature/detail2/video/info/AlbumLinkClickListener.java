/*
 * Opens a web link tapped in the related section. When ErrorCodeResolver.isHttpUrl accepts the
 * link's URL, the URL is loaded in the in-app BrowserActivity with the link title as the "title"
 * extra; any other URL is sent as a VIEW intent to whichever app handles it.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.feature.detail.model.ArticleWebLink;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

final class AlbumLinkClickListener implements View.OnClickListener {
    private RelatedVideoSection owner;
    /**
     * The link is captured when the listener is created, so a later bind does not change what an
     * existing listener opens.
     */
    private ArticleWebLink album;

    AlbumLinkClickListener(RelatedVideoSection owner, ArticleWebLink album) {
        this.owner = owner;
        this.album = album;
    }

    @Override
    public final void onClick(View v) {
        if (ErrorCodeResolver.isHttpUrl(this.album.webUrl)) {
            Intent intent = new Intent(this.owner.activity, BrowserActivity.class);
            intent.putExtra("title", this.album.webTitle);
            intent.setData(Uri.parse(this.album.webUrl));
            this.owner.activity.startActivity(intent);
        } else {
            Uri uri = Uri.parse(this.album.webUrl);
            // If no activity can handle the URI, startActivity throws, and the error is
            // caught here so the click does nothing.
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            try {
                this.owner.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
