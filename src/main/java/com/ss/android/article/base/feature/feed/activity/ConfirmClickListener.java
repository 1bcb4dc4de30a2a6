/*
 * Wraps a click listener so that each click first logs a dislike event labelled confirm_no_reason
 * using the popup's context, then passes the same view on to the wrapped listener.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

import com.ss.android.common.event.EventLogger;

final class ConfirmClickListener implements View.OnClickListener {
   private View.OnClickListener listener;
   private DislikeEmptyPopup popup;

   ConfirmClickListener(DislikeEmptyPopup popup, View.OnClickListener listener) {
      this.popup = popup;
      this.listener = listener;
   }

   @Override
   public final void onClick(View view) {
      EventLogger.onEvent(this.popup.context, "dislike", "confirm_no_reason");
      this.listener.onClick(view);
   }
}
