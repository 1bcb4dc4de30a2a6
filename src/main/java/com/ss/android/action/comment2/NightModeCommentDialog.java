/*
 * Recolors the comment dialog for day or night mode each time it is shown, reading the mode from
 * DialogFactory.isNightMode. onCreate finds the extra views that get recolored, including the back
 * and submit views when they are TextViews, and onShowDialog runs the base show steps before
 * applyNightMode. Turning usesOverlay off keeps the base class from hiding the night overlay,
 * since theming here is applied to each view.
 */
package com.ss.android.action.comment2;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.R;
import com.ss.android.dialog.DialogFactory;

public abstract class NightModeCommentDialog extends CommentDialog {
   private TextView backLabel;
   private TextView submitLabel;
   /**
    * Set on each show, before applyNightMode reads it.
    */
   private boolean nightMode = false;
   public View rootView;
   public View inputLayout;
   private TextView bottomHintView;
   private TextView repostLabelView;

   public NightModeCommentDialog(Activity activity) {
      super(activity);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The back and submit views get text colors only when the layout makes them TextViews;
      // otherwise the labels stay null and recoloring skips them.
      if(this.backButton instanceof TextView) {
         this.backLabel = (TextView)this.backButton;
      }

      if(this.submitButton instanceof TextView) {
         this.submitLabel = (TextView)this.submitButton;
      }

      this.rootView = this.findViewById(R.id.root_view);
      this.inputLayout = this.findViewById(R.id.input_layout);
      this.bottomHintView = (TextView)this.findViewById(R.id.comment_bottom_hint);
      this.repostLabelView = (TextView)this.findViewById(R.id.repost_label);
   }

   @Override
   protected final void onShowDialog() {
      // The base show steps run first, so the input already has focus and the keyboard is open
      // before the colors change.
      super.onShowDialog();
      this.nightMode = DialogFactory.isNightMode();
      String.valueOf(this.nightMode);
      this.applyNightMode();
   }

   @Override
   protected final boolean usesOverlay() {
      return false;
   }

   /**
    * Needs the views found in onCreate; rootView, inputLayout, commentInput and limitText are used
    * without a null check. Button, title bar and title choices are made in the first branch;
    * panel, input and hint colors in the second.
    */
   public void applyNightMode() {
      int titleBarBackground;
      int buttonBackground;
      int titleColorRes;
      ColorStateList buttonTextColors;
      Resources resources;
      if(this.nightMode) {
         resources = this.getContext().getResources();
         // In night mode, resource ids are passed through AppHelpers.themedRes before use, while
         // day mode uses the ids as given.
         buttonTextColors = resources.getColorStateList(AppHelpers.themedRes(R.color.btn_common_text));
         titleBarBackground = AppHelpers.themedRes(R.drawable.bg_titlebar);
         buttonBackground = AppHelpers.themedRes(R.drawable.btn_common);
         // The night title color is a separate resource and is not passed through themedRes.
         titleColorRes = R.color.title_text_color_night;
      } else {
         resources = this.getContext().getResources();
         buttonTextColors = resources.getColorStateList(R.color.btn_common_text);
         titleBarBackground = R.drawable.bg_titlebar;
         buttonBackground = R.drawable.btn_common;
         titleColorRes = R.color.title_text_color;
      }

      int hintColor;
      if(this.backLabel != null) {
         DimensUtils.setViewBackground(this.backLabel, buttonBackground);
         this.backLabel.setTextColor(buttonTextColors);
      }

      if(this.submitLabel != null) {
         DimensUtils.setViewBackground(this.submitLabel, buttonBackground);
         this.submitLabel.setTextColor(buttonTextColors);
      }

      if(this.titleView != null) {
         this.titleView.setTextColor(resources.getColor(titleColorRes));
      }

      if(this.titleBar != null) {
         this.titleBar.setBackgroundResource(titleBarBackground);
      }

      // The hint color picked here is used for both the bottom hint and the character counter.
      if(this.nightMode) {
         hintColor = resources.getColor(R.color.comment_dlg_bottom_hint_night);
         this.rootView.setBackgroundColor(resources.getColor(R.color.comment_dlg_bg_night));
         DimensUtils.setViewBackground(this.inputLayout, AppHelpers.themedRes(R.drawable.ss_textfield_bg));
         this.commentInput.setTextColor(resources.getColor(R.color.comment_dlg_text_night));
         this.commentInput.setHintTextColor(resources.getColor(R.color.comment_dlg_text_hint_night));
         if(this.repostLabelView != null) {
            this.repostLabelView.setTextColor(resources.getColor(R.color.comment_dlg_repost_label_night));
         }
      } else {
         hintColor = resources.getColor(R.color.comment_dlg_bottom_hint);
         this.rootView.setBackgroundColor(resources.getColor(R.color.comment_dlg_bg));
         DimensUtils.setViewBackground(this.inputLayout, R.drawable.ss_textfield_bg);
         this.commentInput.setTextColor(resources.getColor(R.color.comment_dlg_text));
         this.commentInput.setHintTextColor(resources.getColor(R.color.comment_dlg_text_hint));
         if(this.repostLabelView != null) {
            this.repostLabelView.setTextColor(resources.getColor(R.color.comment_dlg_repost_label));
         }
      }

      if(this.bottomHintView != null) {
         this.bottomHintView.setTextColor(hintColor);
      }

      // The remaining-characters counter takes the same color as the bottom hint.
      this.limitText.setTextColor(hintColor);
   }
}
