package com.ss.android.article.base.feature.feed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.feed.FeedDialogApi;
import com.ss.android.article.base.feature.feed.ad.ActionItem;
import com.ss.android.article.base.feature.feed.ad.DislikeItem;
import com.ss.android.article.base.feature.feed.PopupDialogView.DislikePopupPositioner;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.ui.SafeDialog;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.feed.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Popup dialog listing a feed cell's actions; it pins itself to the top-right of the screen and
 * scales in and out around whichever arrow is visible.
 */
public final class FeedActionDialog extends SafeDialog implements FeedDialogApi {
  /**
   * Static and shared by every dialog, keyed by dislike item id; weak keys let entries drop once
   * an id string is no longer referenced elsewhere.
   */
  public static WeakHashMap<String, Object> selectedItems = new WeakHashMap<>();
  DislikePopupPositioner windowFocusListener;
  private Context context;
  CellRef feedItem;
  private DislikeRelativeLayout rootLayout;
  ActionCallback actionCallback;
  LayoutInflater inflater;
  View anchorView;
  Resources resources;
  private RelativeLayout mainLayout;
  public ImageView topArrow;
  public ImageView bottomArrow;
  private View animationBgView;
  private ListView listView;
  TextView titleView;
  private boolean arrowOnTop;
  private List<ActionItem> items = new ArrayList();
  private ActionAdapter adapter;
  int itemCount = 0;
  View.OnClickListener itemClickListener;

  public FeedActionDialog(Activity paramActivity, CellRef paramCellRef, ActionCallback paramActionCallback) {
    super(paramActivity, R.style.dislike_dialog_style);
    new ArrayList<>();
    this.itemClickListener = new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        Object tag = view.getTag();
        // A click acts only on views tagged with an ActionItem and only when a callback exists;
        // other clicks leave the dialog open.
        if ((actionCallback != null) && (tag instanceof ActionItem)) {
          if (feedItem != null) {
            feedItem.onActionClick();
          }
          if ((actionCallback != null) && (tag instanceof ActionItem)) {
            actionCallback.onCallback((ActionItem) tag);
          }
          // The dialog closes after every handled action, even when the feed item is null.
          dismissWithAnimation();
        }
      }
    };
    new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public final boolean onPreDraw() {
        View anchor = anchorView;
        return true;
      }
    };
    new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        toggleSelection(view);
        selectedItems.size();
        if (resources != null) {
          TextView title = titleView;
        }
      }
    };
    this.context = paramActivity;
    this.resources = paramActivity.getResources();
    this.inflater = ((LayoutInflater) paramActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    // Inflated with no parent, so the root's own layout params are ignored until setContentView
    // attaches it.
    this.rootLayout = ((DislikeRelativeLayout) this.inflater.inflate(R.layout.feed_action_dialog_layout, null));
    this.actionCallback = paramActionCallback;
    this.feedItem = paramCellRef;
    initViews();
    setContentView(this.rootLayout);
    setCanceledOnTouchOutside(true);
    setCancelable(true);
    Window localWindow = getWindow();
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    // x and y are offsets from the top-right corner.
    localWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
    localLayoutParams.x = 0;
    localLayoutParams.y = 0;
    localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    localLayoutParams.alpha = 1.0F;
    // Zero disables the window's stock animation, since animate() supplies the enter and exit
    // motion.
    localLayoutParams.windowAnimations = 0;
    localLayoutParams.dimAmount = 0.3F;
    localWindow.setAttributes(localLayoutParams);
    this.rootLayout.setCallback(new DislikeRelativeLayout.Callback() {
      @Override
      public final void call() {
        dismissWithAnimation();
      }
    });
    // Writes an empty list back into the cell when it has none, so later readers of actionList
    // never see null.
    if (this.feedItem.actionList == null) {
      this.feedItem.actionList = new ArrayList();
    }
    List<ActionItem> localList = this.feedItem.actionList;
    checkItems(localList);
    // Items are copied, not shared, so later changes to the cell's list do not reach the adapter.
    if ((localList != null) && (localList.size() > 0)) {
      this.items.clear();
      this.items.addAll(localList);
      this.itemCount = this.items.size();
    }
  }

  @Override
  public final int getAnchorOffset() {
    // Worked example: screen 1920, status bar 60 gives (1920 - 60) / 2 = 930; minus the pop-icon
    // spacing and 10dp gives the offset.
    int top = DimensUtils.getScreenHeight(context);

    top = (top - DimensUtils.getStatusBarHeight(context)) / 2;

    top -= FeedDimens.feedActionDialogToPopIconSpaceTop;

    int left = DimensUtils.roundPixel(context, 10.0f);

    return top - left;
  }

  private void initViews() {
    if (this.rootLayout != null) {
      this.mainLayout = this.rootLayout.findViewById(R.id.main_layout);
      this.topArrow = this.rootLayout.findViewById(R.id.top_arrow);
      this.rootLayout.findViewById(R.id.dislike_above_layout);
      this.rootLayout.findViewById(R.id.dislike_below_layout);
      this.bottomArrow = this.rootLayout.findViewById(R.id.bottom_arrow);
      this.animationBgView = this.rootLayout.findViewById(R.id.animation_bg_view);
      this.listView = this.rootLayout.findViewById(R.id.feed_action_listview);
      this.listView.setDivider(null);
      this.adapter = new ActionAdapter(this.items);
      this.listView.setAdapter(this.adapter);

      this.rootLayout.setAnimationView(this.animationBgView);
      this.rootLayout.requestLayout();

      adjustLayoutWidth();
    }
  }

  @Override
  public final void clearCallback() {
    this.windowFocusListener = null;
  }

  @Override
  public final void setArrowOnTop(boolean paramBoolean) {
    this.arrowOnTop = paramBoolean;
    DimensUtils.setViewVisibility(this.topArrow, paramBoolean ? View.VISIBLE : View.GONE);
    DimensUtils.setViewVisibility(this.bottomArrow, paramBoolean ? View.GONE : View.VISIBLE);
    this.rootLayout.invalidate();
  }

  private static void checkItems(List<ActionItem> paramList) {
    if ((paramList != null) && (paramList.size() != 0)) {
      for (ActionItem localActionItem : paramList) {
      }
    }
  }

  @Override
  public final int getContentHeight() {
    return this.rootLayout.getMeasuredHeight();
  }

  @Override
  public final void showAt(int paramInt) {
    Window localWindow = getWindow();
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    localWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
    localLayoutParams.x = 0;
    localLayoutParams.y = paramInt;
    localWindow.setAttributes(localLayoutParams);
    RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) this.animationBgView.getLayoutParams();
    // The background matches the list's content height, excluding its vertical padding.
    bgLayoutParams.height = (this.listView.getHeight() - this.listView.getPaddingBottom() - this.listView.getPaddingTop());
    if (this.arrowOnTop) {
      // The background hugs the list edge nearest the arrow,
      // and the other rule is cleared with 0.
      bgLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.feed_action_listview);
      bgLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
    } else {
      bgLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 0);
      bgLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.feed_action_listview);
    }
    this.animationBgView.setLayoutParams(bgLayoutParams);
    show();
    // Runs after show() so the dialog is already attached when the grow animation starts.
    animate(true, null);
  }

  @Override
  public final boolean isMeasured() {
    // Both sizes must be positive; before the first measure pass animate() has nothing to scale.
    return (this.rootLayout.getMeasuredWidth() > 0) && (this.rootLayout.getMeasuredHeight() > 0);
  }

  @Override
  public final void onWindowFocusChanged(boolean paramBoolean) {
    if (this.windowFocusListener != null) {
      this.windowFocusListener.position(this);
    }
  }

  /**
   * paramBoolean true animates in and false animates out. Returns false without animating when the
   * layout is unmeasured.
   */
  private boolean animate(boolean paramBoolean, Animation.AnimationListener paramAnimationListener) {
    int width = this.rootLayout.getMeasuredWidth();
    int height = this.rootLayout.getMeasuredHeight();
    if (!isMeasured())
      return false;
    // Scale around the visible arrow so the dialog grows out of it
    float pivotX = 0.0F;
    float pivotY = 0.0F;
    int bottomPadding;
    int topPadding;
    if ((this.topArrow.getVisibility() == View.VISIBLE) && ((this.topArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))) {
      // Relative pivot at a third of the arrow's width in from its right margin. For example,
      // margin 20, arrow 30, width 400 gives 1 - 30/400 = 0.925.
      pivotX = 1.0F - (float) (((ViewGroup.MarginLayoutParams) this.topArrow.getLayoutParams()).rightMargin + this.topArrow.getWidth() / 3) / width;
      pivotY = 0.0F;
      // Pads the list's far side by the anchor offset minus the dialog height. This can be
      // negative when the dialog is taller than the offset.
      bottomPadding = getAnchorOffset() - height;
      topPadding = 0;
    } else if ((this.bottomArrow.getVisibility() == View.VISIBLE) && ((this.bottomArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))) {
      pivotX = 1.0F - (float) (((ViewGroup.MarginLayoutParams) this.bottomArrow.getLayoutParams()).rightMargin + this.bottomArrow.getWidth() / 3) / width;
      pivotY = 1.0F;
      topPadding = getAnchorOffset() - height;
      bottomPadding = 0;
    } else {
      bottomPadding = 0;
      topPadding = 0;
    }
    // Clamps the pivot to 0..1 for wide arrows or margins on narrow layouts.
    if (pivotX < 0.0F) {
      pivotX = 0.0F;
    } else if (pivotX > 1.0F) {
      pivotX = 1.0F;
    }
    AnimationSet localAnimationSet = new AnimationSet(false);
    ScaleAnimation localScaleAnimation = new ScaleAnimation(paramBoolean ? 0.0F : 1.0F, paramBoolean ? 1.0F : 0.0F,
        paramBoolean ? 0.0F : 1.0F, paramBoolean ? 1.0F : 0.0F, 1, pivotX, 1, pivotY);
    localScaleAnimation.setInterpolator(new OvershootInterpolator(1.5F));
    localScaleAnimation.setAnimationListener(paramAnimationListener);
    localScaleAnimation.setDuration(300L);
    // Only the exit also fades out; the entry uses scale with overshoot alone.
    if (!paramBoolean) {
      AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
      localAlphaAnimation.setInterpolator(new DecelerateInterpolator(3.0F));
      localAlphaAnimation.setDuration(300L);
      localAnimationSet.addAnimation(localAlphaAnimation);
    }
    localAnimationSet.addAnimation(localScaleAnimation);
    this.rootLayout.clearAnimation();
    this.rootLayout.startAnimation(localAnimationSet);
    // Padding is set only on entry, so it stays fixed while the dialog closes.
    if (paramBoolean)
      this.listView.setPadding(this.listView.getPaddingLeft(), topPadding, this.listView.getPaddingRight(), bottomPadding);
    return true;
  }

  @Override
  public final void cancel() {
    dismissWithAnimation();
  }

  public final void dismissWithAnimation() {
    // Dismissing a detached dialog, or one whose activity is gone, is skipped entirely.
    if ((!isShowing()) || (!isActivityAlive())) {
      return;
    }
    if (!animate(false, new Animation.AnimationListener() {
      @Override
      public final void onAnimationEnd(Animation paramAnimation) {
        // Checked again at the end because the dialog or activity may have gone during the 300 ms
        // animation.
        if ((FeedActionDialog.this.isShowing()) && (FeedActionDialog.this.isActivityAlive())) {
          FeedActionDialog.this.dismiss();
        }
      }

      @Override
      public final void onAnimationRepeat(Animation paramAnimation) {
      }

      @Override
      public final void onAnimationStart(Animation paramAnimation) {
      }
    }) && isShowing()) {
      dismiss();
    }
  }

  @Override
  public final void adjustLayoutWidth() {
    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.mainLayout.getLayoutParams();
    int i = this.resources.getDimensionPixelSize(R.dimen.dislike_dialog_max_width);
    // A fixed max width is used only if it plus both side paddings fits the screen. Otherwise the
    // layout goes full width, with 11 as ALIGN_PARENT_RIGHT and 9 as ALIGN_PARENT_LEFT.
    if (DimensUtils.getScreenWidth(this.context) > 2 * this.resources.getDimensionPixelSize(R.dimen.list_item_horizontal_outside_padding) + i) {
      localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      localLayoutParams.width = i;
    } else {
      localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    this.mainLayout.setLayoutParams(localLayoutParams);
  }

  // Flips the selection of a dislike item view and tracks it in selectedItems
  static void toggleSelection(View view) {
    if (view != null) {
      Object tag = view.getTag();
      if (tag instanceof DislikeItem) {
        DislikeItem item = (DislikeItem) tag;
        boolean selected = view.isSelected();
        view.setSelected(!selected);
        item.selected = !selected;
        // Ids that AppHelpers.isEmpty rejects still flip the view's selection but are kept out of
        // selectedItems.
        if (!AppHelpers.isEmpty(item.id)) {
          if (selected) {
            selectedItems.remove(item.id);
          } else {
            selectedItems.put(item.id, tag);
          }
        }
      }
    }
  }

  final class ActionAdapter extends BaseAdapter {
    private List<ActionItem> items;

    public ActionAdapter(List<ActionItem> paramList) {
      this.items = paramList;
    }

    @Override
    public final int getCount() {
      return this.items.size();
    }

    @Override
    public final Object getItem(int paramInt) {
      return items.get(paramInt);
    }

    @Override
    public final long getItemId(int paramInt) {
      return paramInt;
    }

    @Override
    public final View getView(final int paramInt, View paramView, ViewGroup paramViewGroup) {
      // Always inflates fresh and ignores the recycled view, so every row is rebuilt each time.
      paramView = FeedActionDialog.this.inflater.inflate(R.layout.feed_action_dialog_item, paramViewGroup, false);
      if ((this.items == null) || (this.items.size() == 0)) {
        return paramView;
      }
      int i;
      // The background depends on the row's position, so a single row, the first row, the last row
      // and middle rows each get their own shape.
      if (this.items.size() == 1)
        i = R.drawable.feed_action_dialog_single_item_bg;
      else if (paramInt == 0)
        i = R.drawable.feed_action_dialog_top_item_bg;
      else if (paramInt == this.items.size() - 1)
        i = R.drawable.feed_action_dialog_bottom_item_bg;
      else
        i = R.drawable.feed_action_dialog_item_bg;
      paramView.setBackgroundResource(i);
      paramView.setTag(this.items.get(paramInt));
      ImageView iconView = (ImageView) paramView.findViewById(R.id.feed_action_icon);
      TextView textView = (TextView) paramView.findViewById(R.id.feed_action_text);
      paramView.setOnClickListener(FeedActionDialog.this.itemClickListener);
      iconView.setImageResource(0);
      textView.setSingleLine(true);
      textView.setText("");
      textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
      // Hides, with 4 (INVISIBLE) so spacing stays, the divider under the last row; itemCount is
      // set only when the cell had actions.
      if (paramInt == FeedActionDialog.this.itemCount - 1) {
        DimensUtils.setViewVisibility(paramView.findViewById(R.id.divider_line), View.INVISIBLE);
      }
      return paramView;
    }
  }
}
