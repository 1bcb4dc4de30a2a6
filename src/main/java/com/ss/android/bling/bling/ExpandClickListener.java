/*
 * Click listener that calls BlingActivity.showCollapsedPreview with true. create hides the
 * constructor and returns the listener as a plain View.OnClickListener.
 */
package com.ss.android.bling.bling;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
  private final BlingActivity activity;

  @Override public final void onClick(View v) {
    activity.showCollapsedPreview(true);
  }

  private ExpandClickListener(BlingActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(BlingActivity activity) {
    return new ExpandClickListener(activity);
  }
}
