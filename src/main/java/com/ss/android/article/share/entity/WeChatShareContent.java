/*
 * Keeps the given BaseShareContent reference in a final field and adds nothing to it.
 */
package com.ss.android.article.share.entity;

/**
 * The content handed to WeChat.
 */
public final class WeChatShareContent {
    public final BaseShareContent content;

    public WeChatShareContent(BaseShareContent content) {
        this.content = content;
    }
}
