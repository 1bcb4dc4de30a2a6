/*
 * Connects the three setting rows to goShare, goFeedback and goAbout through debounced click
 * listeners, in the Butter Knife Unbinder style. No target fields are assigned; the views are kept
 * here only so unbind can detach their listeners. A missing row stops the constructor with an
 * error naming the method. unbind may run only once.
 */
package com.ss.android.eyeu.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class SimpleSettingsActivity_ViewBinding<T extends SimpleSettingsActivity> implements Unbinder {
  private T target;

  /**
   * Share, feedback and about views are kept only so unbind can remove their listeners.
   */
  private View shareView;

  private View feedbackView;

  private View aboutView;

  @UiThread
  public SimpleSettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The string is only the description used in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.setting_share, "method 'goShare'");
    shareView = view;
    // The debouncing listener collapses rapid repeated taps so one screen is started per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.goShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_help_feedback, "method 'goFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.goFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_about, "method 'goAbout'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.goAbout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of touching the already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each listener is removed before its reference is dropped, so the views stop pointing back at
    // the activity.
    shareView.setOnClickListener(null);
    shareView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;

    // Marks this binding as cleared.
    this.target = null;
  }
}
