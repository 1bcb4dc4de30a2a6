package com.ss.android.article.base.feature.detail2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.detail.R;

/**
 * Full page shown when the article has been deleted; its background and text colors come from
 * resolved color resources.
 */
public class DeleteView
  extends LinearLayout
{
  private TextView deleteInfoView;
  
  public DeleteView(Context paramContext)
  {
    this(paramContext, null);
  }
  
  public DeleteView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    inflate(getContext(), R.layout.new_detail_delete, this);
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER_HORIZONTAL);
    this.deleteInfoView = ((TextView)findViewById(R.id.delete_info));
    AppData.getInstance3();
    AppData.isGuardPassed();
    setBackgroundResource(AppHelpers.themedRes(R.color.detail_activity_bg_color));
    this.deleteInfoView.setTextColor(getContext().getResources().getColor(AppHelpers.themedRes(R.color.detailactivity_delete_text_color)));
  }
  
  /**
   * Always returns true, so touches never fall through to the content behind this page.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    super.onTouchEvent(paramMotionEvent);
    return true;
  }
}
