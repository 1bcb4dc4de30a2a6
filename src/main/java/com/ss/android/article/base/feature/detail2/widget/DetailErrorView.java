/*
 * Overlay that switches between a loading animation and a no-network view with a retry button.
 * initView inflates detail_error_view and builds the empty view. showLoading and showError each
 * make the frame visible, show one child and hide the other. Retry clicks pass through a fixed
 * internal listener to whichever listener was set last, so the listener can be set or replaced
 * after construction.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.LoadingFlashView;
import com.ss.android.article.base.ui.NoDataButtonOption;
import com.ss.android.article.base.ui.NoDataImageFactory;
import com.ss.android.article.base.ui.NoDataTextFactory;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.RetryButtonItem;
import com.ss.android.detail.R;

public class DetailErrorView
  extends FrameLayout
{
  public NoDataView emptyView;
  public LoadingFlashView loadingView;
  /**
   * May be null; the internal listener checks it on every click, so a retry tap before
   * setOnRetryClickListener does nothing.
   */
  View.OnClickListener retryClickListener;
  /**
   * Given to the retry button once in initView; this indirection lets retryClickListener change
   * later without rebuilding the empty view.
   */
  private View.OnClickListener internalClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            if (DetailErrorView.this.retryClickListener != null) {
                DetailErrorView.this.retryClickListener.onClick(view);
            }
        }
    };
  
  public DetailErrorView(Context context)
  {
    super(context);
    initView();
  }
  
  public DetailErrorView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView();
  }
  
  @TargetApi(11)
  public DetailErrorView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initView();
  }
  
  /**
   * Every constructor calls this, so loadingView and emptyView are non-null once construction
   * finishes.
   */
  private void initView()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.detail_error_view, this);
    this.loadingView = ((LoadingFlashView)findViewById(R.id.loading_view));
    this.emptyView = AppHelpers.createNoDataView(getContext(), this, NoDataImageFactory.withImage(NoDataViewFactory.ImgType.NOT_NETWORK), NoDataTextFactory.withText(getContext().getString(R.string.not_network_tip)), NoDataButtonOption.withButton(new RetryButtonItem(getContext().getString(R.string.label_retry), this.internalClickListener)));
    // The cast requires the empty view to carry FrameLayout params, as a child of this frame does;
    // editing them in place works here because no layout pass has happened yet.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.emptyView.getLayoutParams();
    // This keeps the empty view centered in the frame instead of filling it.
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
  }
  
  public void setOnRetryClickListener(View.OnClickListener listener)
  {
    this.retryClickListener = listener;
  }
  
  public final void showLoading()
  {
    if (getVisibility() != View.VISIBLE) {
      setVisibility(View.VISIBLE);
    }
    if (this.loadingView.getVisibility() != View.VISIBLE)
    {
        this.loadingView.setVisibility(View.VISIBLE);
        AppData.getInstance3();
        AppData.isGuardPassed();
    }
    // GONE rather than INVISIBLE, so the empty view takes no space while loading is shown.
    if (this.emptyView.getVisibility() == View.VISIBLE) {
      this.emptyView.setVisibility(View.GONE);
    }
  }
  
  /**
   * nightStyle only matters when the empty view becomes visible in this call; if the error was
   * already showing, the button keeps its earlier style, so a style switch needs the empty view
   * hidden first, for example by showLoading.
   */
  public final void showError(boolean nightStyle)
  {
    if (getVisibility() != View.VISIBLE) {
      setVisibility(View.VISIBLE);
    }
    if (this.loadingView.getVisibility() == View.VISIBLE) {
      this.loadingView.setVisibility(View.GONE);
    }
    if (this.emptyView.getVisibility() != View.VISIBLE)
    {
      this.emptyView.setVisibility(View.VISIBLE);
      if (nightStyle)
      {
        // Night style swaps the action button's text colors and background for night resources;
        // day style uses the NoDataView's own applyActionStyle instead.
        ColorStateList textColors = getResources().getColorStateList(R.color.tv_no_data_action_night);
        NoDataView noDataView = this.emptyView;
        int i = R.drawable.btn_no_data_action_night;
        // Any exception while styling the button is caught and ignored, which leaves the error
        // view visible with the button's previous style; the return just ends the method.
        try
        {
          noDataView.actionButton.setTextColor(textColors);
          DimensUtils.setViewBackground((View) noDataView.actionButton, i);
          return;
        }
        catch (Exception e) {}
      }
      else
      {
        this.emptyView.applyActionStyle();
      }
    }
  }
  
  /**
   * Returning true consumes every touch, so while this overlay is visible the content beneath
   * cannot be tapped or scrolled.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    return true;
  }
}
