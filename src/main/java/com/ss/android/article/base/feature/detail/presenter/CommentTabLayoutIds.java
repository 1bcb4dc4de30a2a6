/*
 * Holds a second fixed table of four int ids as a shared static array.
 */
package com.ss.android.article.base.feature.detail.presenter;

public final class CommentTabLayoutIds {
   public static final int[] tabColorIds = {15, 14, 16, 17};
}
