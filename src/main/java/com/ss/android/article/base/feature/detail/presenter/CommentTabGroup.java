/*
 * Keeps two comment list states for one group, each with its own loaded flag, and removes a
 * comment from both at once.
 */
package com.ss.android.article.base.feature.detail.presenter;

public final class CommentTabGroup {
   public final long groupId;
   public CommentListState[] tabs;
   public final boolean[] loadedFlags = new boolean[]{false, false};

   public CommentTabGroup(long groupId) {
      this.groupId = groupId;
      this.tabs = new CommentListState[]{new CommentListState(), new CommentListState()};
   }

   // Removes the comment from both tabs; true if either tab held it
   public final boolean removeComment(long itemId) {
      boolean removed = false;
      // Ids of zero or less are ignored. Both tabs are always searched, even when the first one
      // already held the comment.
      if (1L >= 0L && itemId > 0L) {
         boolean removedFromFirst = this.tabs[0].removeComment(itemId);
         boolean removedFromSecond = this.tabs[1].removeComment(itemId);
         if (removedFromFirst || removedFromSecond) {
            removed = true;
         }
      }

      return removed;
   }
}
