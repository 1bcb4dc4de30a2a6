/*
 * Fluent builder that fills one BaseShareContent through the with-methods and picks a ShareHandler
 * in withAction; share then passes the content to that handler. withAction has to be called before
 * share, otherwise share returns false. The content setters may come in any order, and each
 * overwrites its earlier value.
 */
package com.ss.android.article.share.handler;

import android.content.Context;

import com.ss.android.article.share.core.ShareHandler;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareImageBean;

/**
 * share builder.
 */

public final class ShareBuilder {
    public BaseShareContent content = new BaseShareContent();
    /**
     * Passed to WeChatShareHandler.getInstance; false when the one-argument constructor is used.
     */
    private boolean timelineMode;

    private Context context;
    private ShareHandler handler;

    public ShareBuilder(Context context) {
        this.context = context;
    }

    /**
     * constructor.
     */
    public ShareBuilder(Context context, boolean timelineWX) {
        this.timelineMode = timelineWX;
        this.context = context;
    }

    /**
     * set the title of share.
     */
    public final ShareBuilder withTitle(String text) {
        this.content.setTitle(text);
        return this;
    }

    /**
     * set the text of share.
     */
    public final ShareBuilder withText(String text) {
        this.content.setText(text);
        return this;
    }

    /**
     * set the media of share.
     */
    public final ShareBuilder withMedia(ShareImageBean media) {
        this.content.setMedia(media);
        return this;
    }

    /**
     * set the target url of share.
     */
    public final ShareBuilder withTargetUrl(String url) {
        this.content.setTargetUrl(url);
        return this;
    }

    /**
     * select the singals share item.
     */
    public final ShareBuilder withAction(ShareAction actionId) {
        // Both WeChat actions reuse the singleton, rewrite its timelineOnly flag from timelineMode
        // and set its scene, so the last builder to select one decides how the shared instance
        // sends. link maps to the system chooser and text to the loading dialog handler; the QQ,
        // Qzone, link, text and copy actions each build a fresh handler.
        switch (actionId) {
            case wxtimeline:
                this.handler = WeChatShareHandler.getInstance(this.context, this.timelineMode);
                WeChatShareHandler.getInstance(this.context, this.timelineMode).setScene(true);
                break;
            case wx:
                this.handler = WeChatShareHandler.getInstance(this.context, this.timelineMode);
                WeChatShareHandler.getInstance(this.context, this.timelineMode).setScene(false);
                break;
            case qzone:
                this.handler = new QzoneShareHandler(this.context);
                break;
            case qq:
                this.handler = new QqShareHandler(this.context);
                break;
            case link:
                this.handler = new SystemShareHandler(this.context);
                break;
            case text:
                this.handler = new LoadingDialogHandler(this.context);
                break;
            case copy_link:
                this.handler = new CopyLinkHandler(this.context);
                break;
            // An unlisted action leaves the previously chosen handler, or null, in place.
            default:
                break;
        }
        return this;
    }

    /**
     * start to share.
     */
    public final boolean share() {
        boolean success = false;
        // The result is the handler's own success flag.
        if (this.handler != null && this.content != null) {
            success = this.handler.share(this.content);
        }
        return success;
    }
}
