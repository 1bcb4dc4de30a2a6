/*
 * Carries the inputs of one comment page fetch, and afterwards its results: the parsed state, the
 * item count, the tab names or an error code.
 */
package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.model.FeedItem;

import java.util.List;

public final class CommentLoadRequest {
   public final int tabIndex;
   public String[] tabNames;
   public int errorCode;
   public final int offset;
   public CommentListState commentState;
   public final long groupId;
   public final int position;
   public final FeedItem article;
   public final long topCommentId;
   public int itemCount;
   public List<CommentItem> pinnedIds;

   public CommentLoadRequest(int position, FeedItem article, int tabIndex, int offset, long topCommentId) {
      this.position = position;
      this.offset = offset;
      // The article must be non-null, because its group id is read here.
      this.groupId = article.groupId;
      this.article = article;
      // Clamps the index to 0 or 1; for example, 5 becomes 1 and -3 becomes 0.
      this.tabIndex = Math.min(1, Math.max(0, tabIndex));
      this.topCommentId = topCommentId;
      if (this.article instanceof Article) {
         // Only Article instances supply pinned comments; for other feed items pinnedIds stays
         // null.
         this.pinnedIds = ((Article) this.article).featuredComments;
      }
   }

   /**
    * Builds a key such as 42_1_3 from groupId, tabIndex and position, so offset and topCommentId
    * do not affect it.
    */
   public final String buildCacheKey() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.groupId);
      builder.append('_').append(this.tabIndex).append('_').append(this.position);
      return builder.toString();
   }
}
