/*
 * A dislike dialog for one feed CellRef: it shows up to six reason chips, lets the user toggle
 * them, and logs dislike and cancel events with the article's group id and the category name.
 * Selections live in a static map keyed by reason id. The map is kept while dialogs are rebuilt
 * for the same cell key and cleared otherwise, and its size drives the title and the OK/delete
 * button text. On each window focus change the dialog is handed to the positioner in radius. The
 * PopupDialogView setters (setAbove, setXOffset, setOffset, setYPosition) choose an arrow, place
 * the top-right-gravity window, show it and play a scale-in pivoted on that arrow. Closing goes
 * through dismissWithAnimation, and show/dismiss keep DialogShowHelper's registry in step.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.feed.PopupDialogView;
import com.ss.android.article.base.feature.feed.ad.DislikeItem;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.video.DialogShowHelper;
import com.ss.android.article.base.ui.SafeDialog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.feed.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DislikeDialog extends SafeDialog implements PopupDialogView {
   /**
    * Selected reasons keyed by DislikeItem id and shared by every dialog instance; items with an
    * empty id are never stored. As a WeakHashMap it holds its keys weakly, so an entry can vanish
    * once nothing else references its id string.
    */
   static WeakHashMap<String, Object> selectedItems = new WeakHashMap();
   /**
    * Cell key of the cell the last dialog was built for; a constructor that sees a different key
    * clears selectedItems.
    */
   private static String lastCategoryKey = "";
   private String categoryName;
   private Context context;
   private CellRef feedItem;
   private boolean isArrowUp = false;
   private LinearLayout mainLayout;
   /**
    * Positioner that is handed this dialog on every window focus change until show2 clears it.
    */
   public PopupDialogView.DislikePopupPositioner radius;
   /**
    * When set, its activity is told onDislikeClick(true) after the OK button starts the dismiss.
    */
   public PopupDialogView.ActivityWrapper sViewRestoreOnDetachLis;
   private ImageView topArrow;

   /**
    * Each reason click flips that reason's selection, then rewrites the title and button text from
    * the new map size.
    */
   private View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
         DislikeDialog.toggleItem(view);
         DislikeDialog.this.updateTitle(DislikeDialog.selectedItems.size());
      }
   };
   private GridView itemGridView;
   private Resources resources;
   /**
    * Reacts only to the title_ok_btn id. The dismiss animation starts before the host activity is
    * notified, and any Throwable from either step is logged instead of propagating.
    */
   private View.OnClickListener okClickListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
         try {
            if (view.getId() == R.id.title_ok_btn) {
               DislikeDialog.this.dismissWithAnimation();
               if (DislikeDialog.this.sViewRestoreOnDetachLis != null) {
                  DislikeDialog.this.sViewRestoreOnDetachLis.activity.onDislikeClick(true);
               }
            }

         } catch (Throwable error) {
            Logger.error("DislikeDialog", "error occurs in DislikeDialog.clickedListener, " + error.toString());
         }
      }
   };
   private ImageView bottomArrow;
   private DislikeRelativeLayout rootLayout;
   private List<DislikeItem> items = new ArrayList();
   private TextView titleView;
   private TextView okButton;
   private LayoutInflater inflater;

   /**
    * Builds the view tree, window attributes and reason list, then logs a dislike menu event
    * straight away, so an event is recorded for each dialog constructed even if it is never shown.
    */
   public DislikeDialog(Activity hostActivity, CellRef cellRef, String category) {
      super(hostActivity, R.style.dislike_dialog_style);
      this.context = hostActivity;
      this.feedItem = cellRef;
      this.categoryName = category;
      this.resources = hostActivity.getResources();
      this.inflater = (LayoutInflater)hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.rootLayout = (DislikeRelativeLayout)this.inflater.inflate(R.layout.dislike_dialog_layout, (ViewGroup)null);
      if (this.rootLayout != null) {
         this.topArrow = (ImageView)this.rootLayout.findViewById(R.id.top_arrow);
         this.mainLayout = (LinearLayout)this.rootLayout.findViewById(R.id.main_layout);
         this.titleView = (TextView)this.rootLayout.findViewById(R.id.dislike_dialog_title);
         this.itemGridView = (GridView)this.rootLayout.findViewById(R.id.dislike_item_gridview);
         this.okButton = (TextView)this.rootLayout.findViewById(R.id.title_ok_btn);
         this.bottomArrow = (ImageView)this.rootLayout.findViewById(R.id.bottom_arrow);
         this.rootLayout.setContentLayout(this.mainLayout);
      }

      this.okButton.setOnClickListener(this.okClickListener);
      this.setContentView(this.rootLayout);
      // With cancel-on-touch-outside, an outside tap reaches cancel(), which animates the
      // dismissal and logs a cancel event.
      this.setCanceledOnTouchOutside(true);
      this.setCancelable(true);
      Window window = this.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      // x and y are therefore measured from the top-right corner.
      window.setGravity(Gravity.TOP | Gravity.RIGHT);
      attributes.x = 0;
      attributes.y = 0;
      attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
      attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      attributes.alpha = 1.0F;
      // Window animations are off because animateVisibility scales and fades the root view itself;
      // dimAmount 0.3 sets how strongly the content behind is dimmed.
      attributes.windowAnimations = 0;
      attributes.dimAmount = 0.3F;
      window.setAttributes(attributes);
      List filterWords = cellRef.filterWords;
      String cellKey = cellRef.cellKey;
      // The reason list is rebuilt only when there is a context, a grid view and a non-empty cell
      // key; otherwise the grid gets no adapter.
      if (this.context != null && this.itemGridView != null && !AppHelpers.isEmpty(cellKey)) {
         // selections only survive while the same cell is shown again
         if (!cellKey.equals(lastCategoryKey)) {
            selectedItems.clear();
            lastCategoryKey = cellKey;
         }

         if (this.items != null) {
            this.items.clear();
         } else {
            this.items = new ArrayList(filterWords.size());
         }

         // update() only reads selectedItems.size(), so running it before the items are added
         // still gives the right title and panel width.
         this.update();
         this.items.addAll(filterWords);
         // The adapter shares this.items rather than copying it, and caps what it shows at six
         // entries.
         DislikeDialog.DislikeItemAdapter adapter = new DislikeDialog.DislikeItemAdapter(this.activity, this.items, this.itemClickListener);
         this.itemGridView.setAdapter(adapter);
      }

      // Whenever the root layout fires its callback, the dialog closes with the animation rather
      // than at once.
      this.rootLayout.setCallback(new DislikeRelativeLayout.Callback() {
         @Override
         public final void call() {
            DislikeDialog.this.dismissWithAnimation();
         }
      });
      filterWords = cellRef.filterWords;
      // The label depends only on whether the cell carries filter words: menu_with_reason when it
      // has any, menu_no_reason when it has none.
      if (!cellRef.filterWords.isEmpty()) {
         this.reportDislike(hostActivity, "menu_with_reason");
      } else {
         this.reportDislike(hostActivity, "menu_no_reason");
      }

   }

   /**
    * Flips a reason view's selection and mirrors it in item.selected and selectedItems; views
    * whose tag is not a DislikeItem are ignored. For an unselected view, wasSelected is false, so
    * the view and the item become selected and the id is put into the map; a second click removes
    * it. Items with an empty id still flip visually but never enter the map, so they don't count
    * toward the title.
    */
   static void toggleItem(View view) {
      if (view != null) {
         Object tag = view.getTag();
         if (tag instanceof DislikeItem) {
            DislikeItem item = (DislikeItem)tag;
            boolean wasSelected = view.isSelected();
            view.setSelected(wasSelected ^ true);
            item.selected = true ^ wasSelected;
            if (!AppHelpers.isEmpty(item.id)) {
               if (wasSelected) {
                  selectedItems.remove(item.id);
               } else {
                  selectedItems.put(item.id, tag);
               }

            }
         }
      }
   }

   /**
    * A count above 0 shows the formatted selected-items title and the dislike_dlg_btn_ok text; 0
    * or less shows the no-selection title and the dislike_dlg_btn_delete text. Nothing changes
    * unless resources, title and button all exist.
    */
   final void updateTitle(int count) {
      if (this.resources != null && this.titleView != null && this.okButton != null) {
         String buttonText;
         if (count > 0) {
            String okText = this.resources.getString(R.string.dislike_dlg_btn_ok);
            SpannableString title = new SpannableString(String.format(this.context.getResources().getString(R.string.dislike_dlg_title_with_selected_items), count));
            // Only the character at index 2 (span 2 to 3) of the formatted title gets the themed
            // ssxinzi4 color.
            title.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi4))), 2, 3, 34);
            this.titleView.setText(title);
            buttonText = okText;
         } else {
            buttonText = this.context.getResources().getString(R.string.dislike_dlg_btn_delete);
            String title = this.context.getResources().getString(R.string.dislike_dlg_title_no_selected_items);
            this.titleView.setText(title);
         }

         this.okButton.setText(buttonText);
      }

   }

   @Override
   public final void onWindowFocusChanged(boolean hasFocus) {
      // Runs on every focus gain or loss while a positioner is set.
      if (this.radius != null) {
         this.radius.position(this);
      }

      this.setArrowUp(this.isArrowUp);
   }

   @Override
   public final void show2() {
      // Dropping the positioner stops later focus changes from repositioning the dialog.
      this.radius = null;
   }

   @Override
   public final void setAbove(boolean above) {
      // Exactly one arrow is shown at a time.
      DimensUtils.setViewVisibility(this.topArrow, above ? View.VISIBLE : View.GONE);
      DimensUtils.setViewVisibility(this.bottomArrow, !above ? View.VISIBLE : View.GONE);
      this.rootLayout.invalidate();
   }

   @Override
   public final void setXOffset(int rightMargin) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.topArrow.getLayoutParams();
      layoutParams.rightMargin = rightMargin;
      this.topArrow.setLayoutParams(layoutParams);
   }

   @Override
   public final void setOffset(int rightMargin) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.bottomArrow.getLayoutParams();
      layoutParams.rightMargin = rightMargin;
      this.bottomArrow.setLayoutParams(layoutParams);
   }

   @Override
   public final int getHeight() {
      return this.rootLayout.getMeasuredHeight();
   }

   @Override
   public final void setYPosition(int y) {
      Window window = this.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      window.setGravity(Gravity.TOP | Gravity.RIGHT);
      attributes.x = 0;
      attributes.y = y;
      window.setAttributes(attributes);
      this.show();
      this.animateVisibility(true, (Animation.AnimationListener)null);
   }

   @Override
   public final void dismiss() {
      super.dismiss();
      DialogShowHelper.getInst().removeDialog(this);
   }

   @Override
   public final void show() {
      // Registers with DialogShowHelper after the window is shown; dismiss() removes it again.
      super.show();
      DialogShowHelper.getInst().addDialog(this);
   }

   @Override
   public final boolean isFullscreen() {
      boolean measured;
      if (this.rootLayout.getMeasuredWidth() > 0 && this.rootLayout.getMeasuredHeight() > 0) {
         measured = true;
      } else {
         measured = false;
      }

      return measured;
   }

   /**
    * Scales the root in (show true, 0 to 1) or out (1 to 0, plus a fade), and returns false
    * without animating when the root is unmeasured. The listener is attached to the scale
    * animation only.
    */
   private boolean animateVisibility(boolean show, Animation.AnimationListener listener) {
      int width = this.rootLayout.getMeasuredWidth();
      int height = this.rootLayout.getMeasuredHeight();
      boolean started;
      if (!this.isFullscreen()) {
         started = false;
      } else {
         // scale from the tip of whichever arrow is visible
         float pivotX = 0.0F;
         float pivotY = 0.0F;
         int bottomPadding;
         int topPadding;
         if (this.topArrow.getVisibility() == View.VISIBLE && this.topArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // The pivot sits one third of the arrow's width in from its right margin, as a
            // fraction of the width measured from the left: width 1000, rightMargin 40 and arrow
            // width 30 give 1 - (40 + 10) / 1000 = 0.95. A quarter of the height becomes padding
            // on the side away from the arrow.
            pivotX = 1.0F - (float)(((ViewGroup.MarginLayoutParams)this.topArrow.getLayoutParams()).rightMargin + this.topArrow.getWidth() / 3) / (float)width;
            pivotY = 0.0F;
            bottomPadding = height / 4;
            topPadding = 0;
         } else if (this.bottomArrow.getVisibility() == View.VISIBLE && this.bottomArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            pivotX = 1.0F - (float)(((ViewGroup.MarginLayoutParams)this.bottomArrow.getLayoutParams()).rightMargin + this.bottomArrow.getWidth() / 3) / (float)width;
            pivotY = 1.0F;
            topPadding = height / 4;
            bottomPadding = 0;
         } else {
            bottomPadding = 0;
            topPadding = 0;
         }

         // A right margin wider than the view would push the pivot below 0, so it is clamped into
         // the range 0 to 1.
         if (pivotX < 0.0F) {
            pivotX = 0.0F;
         } else if (pivotX > 1.0F) {
            pivotX = 1.0F;
         }

         // Passing false lets each child keep its own interpolator: overshoot 1.5 for the scale
         // and decelerate 3.0 for the fade, both lasting 300 ms.
         AnimationSet animationSet = new AnimationSet(false);
         float fromX;
         if (show) {
            fromX = 0.0F;
         } else {
            fromX = 1.0F;
         }

         float toX;
         if (show) {
            toX = 1.0F;
         } else {
            toX = 0.0F;
         }

         float fromY;
         if (show) {
            fromY = 0.0F;
         } else {
            fromY = 1.0F;
         }

         float toY;
         if (show) {
            toY = 1.0F;
         } else {
            toY = 0.0F;
         }

         // Pivot type 1 makes the pivot values fractions of the root layout's own size.
         ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, 1, pivotX, 1, pivotY);
         scaleAnimation.setInterpolator(new OvershootInterpolator(1.5F));
         scaleAnimation.setAnimationListener(listener);
         scaleAnimation.setDuration(300L);
         if (!show) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setInterpolator(new DecelerateInterpolator(3.0F));
            alphaAnimation.setDuration(300L);
            animationSet.addAnimation(alphaAnimation);
         }

         animationSet.addAnimation(scaleAnimation);
         // Clearing first cancels any running animation, so a quick show then hide doesn't stack
         // two animations.
         this.rootLayout.clearAnimation();
         this.rootLayout.startAnimation(animationSet);
         if (show) {
            // Padding is set only when showing: a 400-pixel-tall root with the top arrow gets 100
            // pixels at the bottom and 0 at the top.
            this.rootLayout.setPadding(this.rootLayout.getPaddingLeft(), topPadding, this.rootLayout.getPaddingRight(), bottomPadding);
         }

         started = true;
      }

      return started;
   }

   /**
    * Closes only while the dialog is showing and its activity is alive. If the exit animation
    * starts, the dialog is dismissed when it ends, after both conditions are checked again; if it
    * cannot start because the root is unmeasured, the dialog is dismissed at once.
    */
   public final void dismissWithAnimation() {
      if (this.isShowing() && this.isActivityAlive()) {
         if (!this.animateVisibility(false, new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
               if (DislikeDialog.this.isShowing() && DislikeDialog.this.isActivityAlive()) {
                  DislikeDialog.this.dismiss();
               }

            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
         }) && this.isShowing()) {
            this.dismiss();
         }
      }

   }

   @Override
   public final void cancel() {
      this.dismissWithAnimation();
      JSONObject extra = new JSONObject();

      try {
         extra.putOpt("category_name", this.categoryName);
      } catch (JSONException exception) {
         exception.printStackTrace();
      }

      List filterWords = this.feedItem.filterWords;
      if (!this.feedItem.filterWords.isEmpty()) {
         long value;
         if (this.feedItem.article != null) {
            value = this.feedItem.article.groupId;
         } else {
            value = 0L;
         }

         EventLogger.onEventWithExtra(this.context, "cancel_dislike", "cancel_dislike_with_reason", value, 0L, extra);
      } else {
         long value;
         if (this.feedItem.article != null) {
            value = this.feedItem.article.groupId;
         } else {
            value = 0L;
         }

         EventLogger.onEventWithExtra(this.context, "cancel_dislike", "cancel_dislike_no_reason", value, 0L, extra);
      }

   }

   @Override
   public final void update() {
      // Refreshes the title from the shared selection count, then sizes the content panel.
      int count = selectedItems.size();
      this.updateTitle(count);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.mainLayout.getLayoutParams();
      int maxWidth = this.resources.getDimensionPixelSize(R.dimen.dislike_dialog_max_width);
      int screenWidth = DimensUtils.getScreenWidth(this.context);
      // The panel gets a fixed width when the screen fits maxWidth plus the outer padding on both
      // sides: 1080 > 2 * 30 + 900 gives a 900-pixel panel aligned right. Otherwise the panel
      // spans both edges.
      if (screenWidth > this.resources.getDimensionPixelSize(R.dimen.list_item_horizontal_outside_padding) * 2 + maxWidth) {
         layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         layoutParams.width = maxWidth;
      } else {
         layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      }

      this.mainLayout.setLayoutParams(layoutParams);
   }

   /**
    * Re-applies the themed arrows, panel background, title color and button styling, but only when
    * the flag actually changes.
    */
   public final void setArrowUp(boolean arrowUp) {
      if (this.isArrowUp != arrowUp) {
         this.isArrowUp = arrowUp;
         this.topArrow.setImageResource(AppHelpers.themedRes(R.drawable.arrow_up_popup_textpage));
         DimensUtils.setBackgroundResource(this.mainLayout, AppHelpers.themedRes(R.drawable.dislike_dialog_bg));
         this.titleView.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2)));
         DimensUtils.setBackgroundResource((View)this.okButton, AppHelpers.themedRes(R.drawable.dislike_title_btn_background_selector));
         this.okButton.setTextColor(this.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi7)));
         this.bottomArrow.setImageResource(AppHelpers.themedRes(R.drawable.arrow_down_popup_textpage));
      }

   }

   /**
    * Logs a dislike event with the given label, the article's group id (or 0 without an article),
    * and category_name in the extras.
    */
   private void reportDislike(Context context, String label) {
      JSONObject extra = new JSONObject();

      try {
         extra.putOpt("category_name", this.categoryName);
      } catch (JSONException exception) {
         exception.printStackTrace();
      }

      long value;
      if (this.feedItem.article != null) {
         value = this.feedItem.article.groupId;
      } else {
         value = 0L;
      }

      EventLogger.onEventWithExtra(context, "dislike", label, value, 0L, extra);
   }

   /**
    * Grid adapter for the reason chips; each chip's TextView carries its DislikeItem as its tag,
    * which toggleItem reads back.
    */
   public static final class DislikeItemAdapter extends BaseAdapter {
      private LayoutInflater inflater;
      private View.OnClickListener itemClickListener;
      private List<DislikeItem> items;
      private Resources resources;

      public DislikeItemAdapter(Context context, List<DislikeItem> items, View.OnClickListener itemClickListener) {
         this.inflater = LayoutInflater.from(context);
         AppData.getInstance();
         AppData.isGuardPassed();
         this.resources = context.getResources();
         this.itemClickListener = itemClickListener;
         // at most six reasons are shown
         if (items.size() > 6) {
            // subList returns a view backed by the caller's list, not a copy.
            this.items = items.subList(0, 6);
         } else {
            this.items = items;
         }

      }

      @Override
      public final View getView(int position, View convertView, ViewGroup parent) {
         DislikeItem item = this.items.get(position);
         ViewGroup itemLayout = (ViewGroup)this.inflater.inflate(R.layout.dislike_item_textview, parent, false);
         TextView textView = (TextView)itemLayout.getChildAt(0);
         textView.setText(item.name);
         boolean selected;
         // An empty id can never be in the map, so such chips always start unselected.
         if (TextUtils.isEmpty(item.id)) {
            selected = false;
         } else if (DislikeDialog.selectedItems != null) {
            selected = DislikeDialog.selectedItems.containsKey(item.id);
         } else {
            selected = false;
         }

         textView.setSelected(selected);
         textView.setClickable(true);
         textView.setOnClickListener(this.itemClickListener);
         textView.setTag(item);
         textView.setTextColor(this.resources.getColorStateList(AppHelpers.themedRes(R.color.dislike_item_text_selector)));
         DimensUtils.setBackgroundResource((View)textView, AppHelpers.themedRes(R.drawable.dislike_item_selector));
         return itemLayout;
      }

      @Override
      public final int getCount() {
         return this.items.size();
      }

      @Override
      public final Object getItem(int position) {
         return this.items.get(position);
      }

      @Override
      public final long getItemId(int position) {
         return 0L;
      }
   }
}
