/*
 * A ViewPager that catches exceptions thrown by the base class during touch handling. It prints
 * them and reports the event as neither handled nor intercepted, while page scroll callbacks pass
 * straight through to the base class.
 */
package com.ss.android.lockscreen.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FeedViewPager extends ViewPager {

  public FeedViewPager(Context context) {
    super(context);
  }

  public FeedViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false after a failure lets the event go on to other views instead of breaking
    // touch dispatch.
    try {
      return super.onTouchEvent(event);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    try {
      return super.onInterceptTouchEvent(event);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels) {
    super.onPageScrolled(position, offset, offsetPixels);
  }
}
