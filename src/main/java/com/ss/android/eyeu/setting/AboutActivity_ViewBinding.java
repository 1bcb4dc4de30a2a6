/*
 * Fills AboutActivity's nine view fields from the given root view and clears them again on unbind,
 * in the Butter Knife Unbinder style. No click listeners are attached here, since the activity
 * registers its own in onCreate, so unbind has only fields to clear. The constructor stops with an
 * error naming the field when any required view is missing or has the wrong type.
 */
package com.ss.android.eyeu.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  /**
   * Null after unbind, which marks this binding as cleared.
   */
  private T target;

  @UiThread
  public AboutActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'version'", TextView.class);
    target.update = Utils.findRequiredViewAsType(source, R.id.about_update, "field 'update'", TextView.class);
    target.hideInfo = Utils.findRequiredViewAsType(source, R.id.hide_info, "field 'hideInfo'", TextView.class);
    // Fields declared as plain View are looked up without a cast, so any view type is accepted.
    target.hideClick = Utils.findRequiredView(source, R.id.hide_click, "field 'hideClick'");
    target.urlText = Utils.findRequiredView(source, R.id.about_url_text, "field 'urlText'");
    target.eventContent = Utils.findRequiredView(source, R.id.event_content, "field 'eventContent'");
    target.eventAddress = Utils.findRequiredViewAsType(source, R.id.event_address, "field 'eventAddress'", EditText.class);
    target.eventOk = Utils.findRequiredView(source, R.id.event_ok, "field 'eventOk'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws rather than clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backBtn = null;
    target.version = null;
    target.update = null;
    target.hideInfo = null;
    target.hideClick = null;
    target.urlText = null;
    target.eventContent = null;
    target.eventAddress = null;
    target.eventOk = null;

    // Drops the reference to the activity once all its fields are cleared.
    this.target = null;
  }
}
