/*
 * Binds the views of EditGifFragment's layout into the fragment's fields and wires three click
 * handlers, in the Butter Knife Unbinder style. The constructor looks up each required view by id
 * and stops with an error naming the field when a view is missing or of the wrong type. Back calls
 * the no-argument onViewClicked, while save and share pass the clicked view so the fragment can
 * tell them apart by id. The views that carry listeners are kept here so unbind can detach them.
 * unbind clears every field and may be called only once.
 */
package com.ss.android.eyeu.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

public class EditGifFragment_ViewBinding<T extends EditGifFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards, which is how a second unbind is detected.
   */
  private T target;

  /**
   * Back, save and share views are kept only so unbind can remove their click listeners.
   */
  private View backView;

  private View saveView;

  private View shareView;

  @UiThread
  public EditGifFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The string is only the description used in the error raised when the view cannot be found or
    // cast.
    target.gifSimpleDraweeView = Utils.findRequiredViewAsType(source, R.id.gif_simpleDraweeView, "field 'gifSimpleDraweeView'", SimpleDraweeView.class);
    target.textAdd = Utils.findRequiredViewAsType(source, R.id.tv_text_add, "field 'textAdd'", EditText.class);
    target.painterWriterCaptureLayer = Utils.findRequiredViewAsType(source, R.id.fl_painter_writer_capture_layer, "field 'painterWriterCaptureLayer'", FrameLayout.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.bottomActionBar, "field 'mActionBar'", RelativeLayout.class);
    // Looked up once and then cast, because the same view both fills mBack and receives the click
    // handler.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mBack' and method 'onViewClicked'");
    target.mBack = Utils.castView(view, R.id.iv_back, "field 'mBack'", ImageView.class);
    backView = view;
    // The debouncing listener collapses rapid repeated clicks so the handler runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.mWaterMark = Utils.findRequiredViewAsType(source, R.id.iv_water_mark, "field 'mWaterMark'", ImageView.class);
    target.mSpeedChooser = Utils.findRequiredViewAsType(source, R.id.rv_speed_chooser, "field 'mSpeedChooser'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'mSaveImageView' and method 'onViewClicked'");
    target.mSaveImageView = Utils.castView(view, R.id.iv_save, "field 'mSaveImageView'", ImageView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        // Save and share both reach the same method, which receives the tapped view to distinguish
        // them.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'mShareImageView' and method 'onViewClicked'");
    target.mShareImageView = Utils.castView(view, R.id.iv_share, "field 'mShareImageView'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Stored as a plain View, so no type check is done for this field.
    target.shelter = Utils.findRequiredView(source, R.id.shelter, "field 'shelter'");
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here instead of touching the already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gifSimpleDraweeView = null;
    target.textAdd = null;
    target.painterWriterCaptureLayer = null;
    target.mActionBar = null;
    target.mBack = null;
    target.mWaterMark = null;
    target.mSpeedChooser = null;
    target.mSaveImageView = null;
    target.mShareImageView = null;
    target.shelter = null;
    target.mSharePopupStub = null;

    // Listeners are detached before the references are dropped so the views no longer point back
    // at the fragment.
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    shareView.setOnClickListener(null);
    shareView = null;

    // Marks this binding as cleared.
    this.target = null;
  }
}
