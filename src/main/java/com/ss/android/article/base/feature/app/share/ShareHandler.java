/*
 * Gives a share handler whose setters and share method all have empty bodies, so each call records
 * and shares nothing.
 */
package com.ss.android.article.base.feature.app.share;

import com.ss.android.article.share.entity.BaseShareContent;

public class ShareHandler {

    public void setItemIdWithSource(long itemId, String from_page) {
    }

    public void setItemId(long itemId) {
    }

    public void setSource(String source) {
    }

    public void share(BaseShareContent baseShareContent) {
        return;
    }
}
