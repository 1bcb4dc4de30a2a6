/*
 * Connects the fragment's view fields to the inflated layout and routes taps on the save button to
 * onViewClicked. The constructor looks up each required view by id and casts it to the field's
 * type, throwing if one is missing. It keeps the save view so its listener can be removed later.
 * unbind reverses all of this, and a second unbind throws.
 */
package com.ss.android.eyeu.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;

public class EditFragment_ViewBinding<T extends EditFragment> implements Unbinder {
  private T target;

  private View saveView;

  @UiThread public EditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.simpledraweeview_image,
        "field 'mImage'", SimpleDraweeView.class);
    target.mVideoView =
        Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'",
            VideoView.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.bottomActionBar, "field 'mActionBar'",
        RelativeLayout.class);
    target.mWriterPainterCapturingLayer =
        Utils.findRequiredViewAsType(source, R.id.fl_painter_writer_capture_layer,
            "field 'mWriterPainterCapturingLayer'", FrameLayout.class);
    target.mPainterLayout = Utils.findRequiredViewAsType(source, R.id.fl_painter_layout, "field 'mPainterLayout'",
        FrameLayout.class);
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBackImageView'",
        ImageView.class);
    // The save button is both stored in a field and given the click handler, so one lookup serves
    // both.
    View view = Utils.findRequiredView(source, R.id.iv_save, "field 'mSaveImageView' and method 'onViewClicked'");
    target.mSaveImageView =
        Utils.castView(view, R.id.iv_save, "field 'mSaveImageView'", ImageView.class);
    saveView = view;
    // A debouncing listener lets closely spaced taps through only once, so one quick double tap
    // does not start two save tasks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'",
        ViewStub.class);
  }

  /**
   * Clears every bound field and the save listener so the fragment and the views no longer point
   * at each other; target being null marks an already-unbound instance.
   */
  @Override @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImage = null;
    target.mVideoView = null;
    target.mActionBar = null;
    target.mWriterPainterCapturingLayer = null;
    target.mPainterLayout = null;
    target.mBackImageView = null;
    target.mSaveImageView = null;
    target.mSharePopupStub = null;

    saveView.setOnClickListener(null);
    saveView = null;

    this.target = null;
  }
}
