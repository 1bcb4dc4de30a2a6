/*
 * Watches the folded description view's drawing and, once its text has been cut, moves the drawn
 * text into a second text view with a clickable tail. The binder installs a new listener on each
 * bind. A tap on that tail goes to DescSpanClickListener, which reads the package-visible binder,
 * descView and question fields to expand the description.
 */
package com.ss.android.wenda.cell;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.ui.EllipsisAppendSuffixTextView;
import com.ss.android.article.base.utils.link.CallbackSpan;
import com.ss.android.article.base.utils.link.TextClickMovement;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.ugc.R;
import com.ss.android.wenda.model.Question;

final class EllipsisSuffixListener implements EllipsisAppendSuffixTextView.OnDispatchDrawListener {
   final QuestionHeaderBinder binder;
   private EllipsisAppendSuffixTextView suffixView;
   final TextView descView;
   final Question question;
   private Resources resources;

   EllipsisSuffixListener(QuestionHeaderBinder binder, EllipsisAppendSuffixTextView suffixView, TextView descView, Question question, Resources resources) {
      this.binder = binder;
      this.suffixView = suffixView;
      this.descView = descView;
      this.question = question;
      this.resources = resources;
   }

   @Override
   public final void onDispatchDraw() {
      // Once the text is cut, show it in a second view whose trailing suffix is clickable
      if(this.suffixView.ellipsized || this.suffixView.forceEllipsized) {
         String text = this.suffixView.getText().toString();
         ThumbGridLayout thumbContainer = (ThumbGridLayout)this.binder.getBinder().root.findViewById(R.id.question_thumb_container);
         SpannableStringBuilder builder = new SpannableStringBuilder(text);
         DescSpanClickListener listener = new DescSpanClickListener(this, thumbContainer);
         // The span covers the last three characters of the drawn text, so that text must be at
         // least three characters long; its two colors come from resources.
         builder.setSpan(new CallbackSpan("", listener, this.resources.getColor(R.color.ssxinzi5), this.resources.getColor(R.color.ssxinzi2)), text.length() - 3, text.length(), 33);
         this.descView.setVisibility(View.VISIBLE);
         this.descView.setText(builder);
         this.descView.setMovementMethod(new TextClickMovement());
         // Hiding the folded view leaves only the second view on screen, so the cut text appears
         // once.
         this.suffixView.setVisibility(View.GONE);
      }

   }
}
