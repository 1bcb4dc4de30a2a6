/*
 * Expands a folded question description when its clickable suffix is tapped, writing the full text
 * and revealing the thumbnail grid.
 */
package com.ss.android.wenda.cell;

import android.view.View;
import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.utils.link.CallbackSpan;
import com.ss.android.article.common.ThumbGridLayout;

import java.util.Collection;

final class DescSpanClickListener implements CallbackSpan.OnSpanClickListener {
   private EllipsisSuffixListener owner;
   private ThumbGridLayout layout;

   DescSpanClickListener(EllipsisSuffixListener owner, ThumbGridLayout layout) {
      this.owner = owner;
      this.layout = layout;
   }

   @Override
   public final void onSpanClick(String text) {
      // Setting the flag on the shared binder makes later binds skip the folding setup, so the
      // description stays expanded.
      this.owner.binder.descExpanded = true;
      this.owner.descView.setText("\u63cf\u8ff0: " + this.owner.question.mQuestionDesc.mContent);
      // The grid keeps its current visibility when the question has no thumbnails.
      if(!AppHelpers.isEmpty((Collection)this.owner.question.mQuestionDesc.mThumbImages)) {
         this.layout.setVisibility(View.VISIBLE);
      }

   }
}
