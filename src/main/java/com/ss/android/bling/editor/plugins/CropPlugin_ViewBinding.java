/*
 * Binds the twelve view fields of a CropPlugin. The constructor looks up each view by id in source
 * and assigns it with a type check, and unbind sets every field back to null.
 * findRequiredViewAsType fails when a view is missing or has another type, and the quoted field
 * name appears in the error.
 */
package com.ss.android.bling.editor.plugins;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.view.GestureCropImageView;
import com.ss.android.bling.ui.widget.IconView;

public class CropPlugin_ViewBinding<T extends CropPlugin> implements Unbinder {
  /**
   * The plugin being bound; unbind sets it to null to mark the bindings as cleared.
   */
  private T target;

  @UiThread
  public CropPlugin_ViewBinding(T target, View source) {
    this.target = target;

    target.gestureCropImageView = Utils.findRequiredViewAsType(source, R.id.gesture_crop_image_view, "field 'gestureCropImageView'", GestureCropImageView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", IconView.class);
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_btn, "field 'confirmBtn'", IconView.class);
    target.detailBar = Utils.findRequiredViewAsType(source, R.id.modify_detail_bar, "field 'detailBar'", LinearLayout.class);
    target.editorPreview = Utils.findRequiredViewAsType(source, R.id.editor_preview, "field 'editorPreview'", ImageView.class);
    target.ratioBar = Utils.findRequiredViewAsType(source, R.id.ratio_bar, "field 'ratioBar'", LinearLayout.class);
    target.tvRatioFree = Utils.findRequiredViewAsType(source, R.id.tv_ratio_free, "field 'tvRatioFree'", TextView.class);
    // This field is typed AppCompatTextView rather than TextView, so the view with that id must be
    // an AppCompatTextView or the lookup fails.
    target.tvRatio11 = Utils.findRequiredViewAsType(source, R.id.tv_ratio_11, "field 'tvRatio11'", AppCompatTextView.class);
    target.tvRatio34 = Utils.findRequiredViewAsType(source, R.id.tv_ratio_34, "field 'tvRatio34'", TextView.class);
    target.tvRatio43 = Utils.findRequiredViewAsType(source, R.id.tv_ratio_43, "field 'tvRatio43'", TextView.class);
    target.tvRatio916 = Utils.findRequiredViewAsType(source, R.id.tv_ratio_916, "field 'tvRatio916'", TextView.class);
    target.tvRatio169 = Utils.findRequiredViewAsType(source, R.id.tv_ratio_169, "field 'tvRatio169'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gestureCropImageView = null;
    target.cancelBtn = null;
    target.confirmBtn = null;
    target.detailBar = null;
    target.editorPreview = null;
    target.ratioBar = null;
    target.tvRatioFree = null;
    target.tvRatio11 = null;
    target.tvRatio34 = null;
    target.tvRatio43 = null;
    target.tvRatio916 = null;
    target.tvRatio169 = null;

    // Dropping the reference releases the plugin and makes a repeated unbind detectable.
    this.target = null;
  }
}
