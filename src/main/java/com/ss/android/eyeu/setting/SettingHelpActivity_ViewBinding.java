/*
 * Assigns six view fields of SettingHelpActivity from the root view and nulls them on unbind, in
 * the Butter Knife Unbinder style. No listeners are attached here, because the activity registers
 * its own clicks and text watcher in onCreate. The constructor stops with an error naming the
 * field when any required view is missing or has the wrong type.
 */
package com.ss.android.eyeu.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class SettingHelpActivity_ViewBinding<T extends SettingHelpActivity> implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private T target;

  @UiThread
  public SettingHelpActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.emailEdt = Utils.findRequiredViewAsType(source, R.id.setting_help_email, "field 'emailEdt'", EditText.class);
    target.feedBackEdt = Utils.findRequiredViewAsType(source, R.id.setting_help_feedback, "field 'feedBackEdt'", EditText.class);
    // Looked up as a plain View, so no type check is made.
    target.addView = Utils.findRequiredView(source, R.id.setting_help_add, "field 'addView'");
    target.addGroupView = Utils.findRequiredViewAsType(source, R.id.setting_help_group, "field 'addGroupView'", LinearLayout.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.setting_help_submit, "field 'submitView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backBtn = null;
    target.emailEdt = null;
    target.feedBackEdt = null;
    target.addView = null;
    target.addGroupView = null;
    target.submitView = null;

    // Releases the activity after its fields are cleared.
    this.target = null;
  }
}
