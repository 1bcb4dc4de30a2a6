/*
 * Click listener that ends the current screen by calling BlingActivity.finishWithTransition. The
 * constructor is private, so create is the only way to build one, and it binds the listener to a
 * single activity.
 */
package com.ss.android.bling.bling;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
  private final BlingActivity activity;

  @Override public final void onClick(View v) {
    BlingActivity blingActivity = activity;
    blingActivity.finishWithTransition();
    if (blingActivity.currentTemplate != null) {
      Object[] objArr = new Object[2];
      objArr[0] = blingActivity.fromSource;
      objArr[1] = (blingActivity.currentTemplate).id;
    }
  }

  private RefreshClickListener(BlingActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(BlingActivity activity) {
    return new RefreshClickListener(activity);
  }
}
