/*
 * Holds a fixed table of four int ids as a shared static array.
 */
package com.ss.android.article.base.feature.detail.presenter;

public final class AltCommentTabLayoutIds {
   public static final int[] altTabColorIds = {17, 16, 18, 19};
}
