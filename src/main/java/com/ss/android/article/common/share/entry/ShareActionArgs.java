/*
 * A plain holder with public mutable fields; callers fill them in directly, and nothing checks
 * their values.
 */
package com.ss.android.article.common.share.entry;

/**
 * What a copy of an article needs besides the article: the page it was opened from, the action it
 * was copied by, and whether the screen is still showing.
 */
public class ShareActionArgs {
    public String openUrl;
    public long actionType;
    public boolean viewValid;
}
