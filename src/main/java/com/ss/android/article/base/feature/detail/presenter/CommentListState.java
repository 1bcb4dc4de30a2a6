/*
 * Tracks one list of comment cells together with its paging and display flags. Pages are folded in
 * by mergeFilteredFrom, which appends cells not already present and then overwrites every flag
 * with the incoming page's values, so the last merged page decides hasMore, totalNumber and the
 * rest. removeComment drops a single comment cell by item id, and isFinished reports when nothing
 * is left to show or fetch.
 */
package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.article.base.feature.detail.model.DetailCell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CommentListState {
   public final List<DetailCell> comments = new ArrayList();
   /**
    * Starts true so that a fresh state does not count as finished before its first fetch.
    */
   public boolean hasMore = true;
   public long latestId;
   /**
    * -1 means no total is known yet.
    */
   public int totalNumber = -1;
   public boolean detailNoComment;
   public boolean goTopicDetail;
   public boolean banComment;
   public int showAddForum;
   /**
    * Counts calls to nextFetchIndex, so the first call returns 1.
    */
   public int fetchCount = 0;
   public int retryCount = 0;
   public boolean merged;

   public final void mergeFrom(CommentListState other) {
      // Passing -1 turns off the type filter, so every unseen cell is taken.
      this.mergeFilteredFrom(other, -1);
   }

   // Adds the other state's cells not yet present (only those of cellType, unless it is -1) and takes over its flags
   public final void mergeFilteredFrom(CommentListState other, int cellType) {
      // A null argument leaves this state untouched, including the merged flag.
      if (other != null) {
         if (!this.merged) {
            this.merged = true;
         }

         Iterator iterator = other.comments.iterator();

         while (true) {
            while (true) {
               while (true) {
                  if (!iterator.hasNext()) {
                     // Flags are copied only after all cells are handled, and they are copied even
                     // when no cell passed the filter.
                     this.hasMore = other.hasMore;
                     this.banComment = other.banComment;
                     this.showAddForum = other.showAddForum;
                     this.detailNoComment = other.detailNoComment;
                     this.totalNumber = other.totalNumber;
                     this.goTopicDetail = other.goTopicDetail;
                     return;
                  }

                  DetailCell cell = (DetailCell) iterator.next();
                  if (cellType == -1) {
                     // Duplicates are detected with List.contains, so DetailCell equality decides,
                     // and each incoming cell costs a linear scan.
                     if (!this.comments.contains(cell)) {
                        this.comments.add(cell);
                     }
                  } else if (!this.comments.contains(cell) && cell.cellType == cellType) {
                     this.comments.add(cell);
                  }
               }
            }
         }
      }
   }

   public final boolean isFinished() {
      boolean finished;
      // True only when there are no more pages and the list is empty; for example, hasMore false
      // with 3 cells is not finished.
      if (!this.hasMore && this.comments.size() == 0) {
         finished = true;
      } else {
         finished = false;
      }

      return finished;
   }

   public final int nextFetchIndex() {
      ++this.fetchCount;
      return this.fetchCount;
   }

   public final boolean removeComment(long itemId) {
      boolean removed = false;
      if (this.comments.size() != 0) {
         Iterator iterator = this.comments.iterator();

         while (iterator.hasNext()) {
            DetailCell cell = (DetailCell) iterator.next();
            // Only cells of type 1 match, and only the first match is removed.
            if (cell.cellType == 1 && itemId == cell.itemId) {
               iterator.remove();
               removed = true;
               break;
            }
         }
      }

      return removed;
   }
}
