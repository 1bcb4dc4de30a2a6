/*
 * Runnable that captures a view and four edge coordinates and, when run, passes them to
 * AppHelpers.layout. create returns it typed as a plain Runnable, so the layout can be queued and
 * applied later with the values fixed at creation time.
 */
package com.ss.android.bling.utils;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

public final class ViewRectRunnable implements Runnable {
  private final View view;
  private final int left;
  private final int top;
  private final int right;
  private final int bottom;

  private ViewRectRunnable(View view, int left, int top, int right, int bottom) {
    this.view = view;
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  public static Runnable create(View view, int l, int t, int r, int b) {
    return new ViewRectRunnable(view, l, t, r, b);
  }

  @Override
  public final void run() {
    AppHelpers.layout(this.view, this.left, this.top, this.right, this.bottom);
  }
}
