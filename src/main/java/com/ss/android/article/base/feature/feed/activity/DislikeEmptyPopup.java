/*
 * Builds a wrap-content PopupWindow from the no-items dislike layout, themes its dislike_tv label,
 * and measures the content up front. A null context leaves every field null, including the context
 * that ConfirmClickListener reads when it logs.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.feed.R;

public final class DislikeEmptyPopup {
   Context context;
   View contentView;
   TextView dislikeTextView;
   PopupWindow popupWindow;

   public DislikeEmptyPopup(Context context) {
      if (context != null) {
         this.context = context;
         LayoutInflater inflater = LayoutInflater.from(context);
         AppData.getInstance();
         AppData.isGuardPassed();
         this.contentView = inflater.inflate(R.layout.dislike_dialog_layout_no_items, null);
         if (this.contentView != null) {
            // -2 is WRAP_CONTENT for both the width and the height.
            this.popupWindow = new PopupWindow(this.contentView, -2, -2);
            this.dislikeTextView = (TextView)this.contentView.findViewById(R.id.dislike_tv);
            this.dislikeTextView.setTextColor(context.getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi7)));
            DimensUtils.setBackgroundDrawable(this.dislikeTextView, context.getResources().getDrawable(AppHelpers.themedRes(R.drawable.dislike_title_btn_background_selector)));
            // A fully transparent ColorDrawable gives the window a background without drawing
            // anything visible; setFocusable(true) lets the popup take focus.
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            this.popupWindow.setFocusable(true);
            // UNSPECIFIED specs with size 0 let the content take its natural size, so its measured
            // width and height are known before the popup is shown.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.contentView.measure(widthSpec, heightSpec);
         }
      }

   }
}
