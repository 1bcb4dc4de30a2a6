/*
 * Binds one question to several header views and picks its work by the bound view's id: a styled
 * title, a folded description with a clickable suffix, a row of clickable concern tags, or a
 * bottom background color. The description path works with EllipsisSuffixListener and
 * DescSpanClickListener through the descExpanded flag, which starts false and is set true only by
 * a tap on the suffix. After that, binds skip the folding setup. Text sizes come from arrays
 * indexed by the app's font size setting.
 */
package com.ss.android.wenda.cell;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.widget.tagview.TagLayout;
import com.ss.android.article.base.ui.EllipsisAppendSuffixTextView;
import com.ss.android.ugc.R;
import com.ss.android.ui.Presenter;
import com.ss.android.ui.util.ViewFinder;
import com.ss.android.wenda.answer.detail2.WDFontUtils;
import com.ss.android.wenda.model.ConcernTag;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.settings.WendaConfig;
import com.ss.android.wenda.ui.MultiStyleTextView;

import im.quar.autolayout.utils.AutoUtils;

import java.util.Collection;

public final class QuestionHeaderBinder extends Presenter {
   /**
    * Read by bind and set to true by DescSpanClickListener through the listener's binder
    * reference.
    */
   boolean descExpanded = false;

   @Override
   public final void bind(Object data) {
      // Fallback line count, kept when the configured value is below 2.
      int maxLines = 2;
      if(data instanceof Question) {
         // Used as an index into the WDFontUtils size arrays, so it must be within their bounds.
         int fontSize = AppData.getInstance().fontSize;
         Resources resources = this.getView().getResources();
         Question question = (Question)data;
         int viewId = this.getView().getId();
         if(viewId == R.id.question_title) {
            MultiStyleTextView titleView = (MultiStyleTextView)this.getView();
            // Sizes are converted from dp and sp for the current context, so the title layout
            // follows screen density and font scale.
            titleView.setPadding((int)DimensUtils.dip2Px(titleView.getContext(), 40.0F));
            titleView.setAlignRight(true);
            titleView.setQuestionTextSize(DimensUtils.sp2Px(titleView.getContext(), (float)WDFontUtils.titleTextSizes[fontSize]));
            titleView.setQuestionTextType(Typeface.DEFAULT_BOLD);
            titleView.setAnswerCountTextSize(DimensUtils.sp2Px(titleView.getContext(), (float)WDFontUtils.smallTextSizes[fontSize]));
            titleView.setMultiLineVerticalPadding((int)DimensUtils.dip2Px(titleView.getContext(), 16.0F));
            titleView.setLineSpacing((int)DimensUtils.dip2Px(titleView.getContext(), 4.0F));
            titleView.setQuestionTextColor(resources.getColor(R.color.ssxinzi1));
            titleView.questionText = question.mTitle;
            titleView.answerCountText = "";
            titleView.dirty = true;
            if(TextUtils.isEmpty("")) {
               titleView.padding = 0;
            }

            // Invalidating and requesting layout make the view redraw and remeasure with the new
            // text and sizes.
            titleView.invalidate();
            titleView.requestLayout();
         } else if(viewId == R.id.question_desc) {
            View divideLine = this.getBinder().root.findViewById(R.id.divide_line);
            // A missing description or empty content hides both the description view and the
            // divider instead.
            if(question.mQuestionDesc != null && !AppHelpers.isEmpty(question.mQuestionDesc.mContent)) {
               divideLine.setBackgroundColor(resources.getColor(R.color.ssxinxian1));
               WendaConfig config = WendaConfig.getInstance();
               // Folded line count comes from the settings, limited to the range 2..15
               if(config.json == null) {
                  maxLines = 3;
               } else {
                  // Worked example: a setting of 20 gives 15, a setting of 5 gives 5, and 1 leaves
                  // the fallback of 2; with no settings JSON the count is 3.
                  int foldMaxCount = config.json.optInt("list_question_header_content_fold_max_count", 3);
                  if(foldMaxCount > 15) {
                     maxLines = 15;
                  } else if(foldMaxCount >= 2) {
                     maxLines = foldMaxCount;
                  }
               }

               EllipsisAppendSuffixTextView descView = (EllipsisAppendSuffixTextView)this.getFinder().current;
               TextView descAllView = (TextView)this.getBinder().root.findViewById(R.id.question_desc_all);
               descView.setTextSize(WDFontUtils.contentTextSizes[fontSize]);
               descAllView.setTextSize(WDFontUtils.contentTextSizes[fontSize]);
               // Once the user has expanded the description, this whole folding setup is skipped
               // and the views keep their expanded state.
               if(!this.descExpanded) {
                  // With thumbnails present but pictures turned off in settings, the view is
                  // forced into the ellipsized state, so the draw listener still installs the
                  // clickable tail even when the text fits.
                  if(!AppHelpers.isEmpty((Collection)question.mQuestionDesc.mThumbImages) && !WendaConfig.getInstance().getShowPicture()) {
                     descView.setForceEllipsis(true);
                  }

                  descAllView.setVisibility(View.GONE);
                  descView.setMaxLines(maxLines);
                  descView.setAppendSuffix("\u5c55\u5f00");
                  ViewFinder finder = this.getFinder();
                  int suffixColor = resources.getColor(R.color.ssxinzi2);
                  if(finder.current instanceof TextView) {
                     ((TextView)finder.current).setTextColor(suffixColor);
                  }

                  // A new listener on each bind captures the current question and views, so a
                  // later draw acts on the right text.
                  descView.setDispatchDrawListener(new EllipsisSuffixListener(this, descView, descAllView, question, resources));
                  this.getFinder().setVisibility(View.VISIBLE).setText("\u63cf\u8ff0: " + question.mQuestionDesc.mContent);
               }
            } else {
               this.getFinder().setVisibility(View.GONE);
               divideLine.setVisibility(View.GONE);
            }
         } else if(viewId == R.id.tag_layout) {
            if(AppHelpers.isEmpty((Collection)question.mConcernTags)) {
               this.getFinder().setVisibility(View.GONE);
            } else {
               TagLayout tagLayout = (TagLayout)this.getView();
               // Tags are added only to an empty layout, so binding again does not duplicate them.
               if(tagLayout.getChildCount() == 0) {
                  for(ConcernTag tag : question.mConcernTags) {
                     tagLayout.setHorizontalSpacing(AutoUtils.scaleValue(12));
                     tagLayout.setVerticalSpacing(AutoUtils.scaleValue(12));
                     String tagName = tag.mName;
                     // Each tag gets its own listener holding that tag, so a tap opens that tag's
                     // scheme.
                     ConcernTagClickListener listener = new ConcernTagClickListener(tag, tagLayout);
                     tagLayout.addTag(TagLayout.createTagView(tagLayout.getContext(), tagName), listener);
                  }
               }
            }
         } else if(viewId == R.id.bottom_view) {
            this.getView().setBackgroundColor(resources.getColor(R.color.ssxinmian3));
         }
      }

   }
}
