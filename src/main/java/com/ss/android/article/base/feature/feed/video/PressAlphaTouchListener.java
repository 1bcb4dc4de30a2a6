package com.ss.android.article.base.feature.feed.video;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

final class PressAlphaTouchListener
  implements View.OnTouchListener
{
  @Override
  @TargetApi(11)
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Dims the view to 0.6 alpha on press and restores it on up or cancel. Returning false lets
    // click handling go on.
    switch (paramMotionEvent.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        AppHelpers.setAlpha(paramView, 0.6F);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        AppHelpers.setAlpha(paramView, 1.0F);
        break;
      default:
        break;
    }
    return false;
  }
}
