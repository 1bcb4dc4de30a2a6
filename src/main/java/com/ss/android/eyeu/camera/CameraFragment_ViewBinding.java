/*
 * Connects a CameraFragment's view fields to the views in its inflated layout, and disconnects
 * them again. The constructor looks up each view by resource id in the source view and stores it
 * on the target, checking the type where the field needs a specific class. unbind sets every one
 * of those fields back to null and drops the target. Create one binding per inflated layout and
 * call unbind only once, because a second call throws.
 */
package com.ss.android.eyeu.camera;

import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

/**
 * Generic over the fragment type, so subclasses of CameraFragment are bound by the same code.
 */
public class CameraFragment_ViewBinding<T extends CameraFragment> implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private T target;

  @UiThread
  public CameraFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Plain View lookups are stored without a type check, while findRequiredViewAsType also checks
    // that the view is of the given class.
    target.mPreviewFrameLayout = Utils.findRequiredView(source, R.id.fl_preview, "field 'mPreviewFrameLayout'");
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.gl_surface, "field 'mGlSurfaceView'", GLSurfaceView.class);
    target.mShelterLayout = Utils.findRequiredView(source, R.id.fl_shelter, "field 'mShelterLayout'");
    target.mTopShelter = Utils.findRequiredViewAsType(source, R.id.iv_top_shelter, "field 'mTopShelter'", ImageView.class);
    target.mBottomShelter = Utils.findRequiredViewAsType(source, R.id.iv_bottom_shelter, "field 'mBottomShelter'", ImageView.class);
    target.mReverse = Utils.findRequiredViewAsType(source, R.id.iv_reverse, "field 'mReverse'", ImageView.class);
    target.mChangePreviewSize = Utils.findRequiredViewAsType(source, R.id.iv_change_preview_size, "field 'mChangePreviewSize'", ImageView.class);
    target.mMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMore'", ImageView.class);
    target.mPopMore = Utils.findRequiredView(source, R.id.ll_pop_more, "field 'mPopMore'");
    target.mTouchShotRootView = Utils.findRequiredView(source, R.id.ll_touch, "field 'mTouchShotRootView'");
    target.mTouchShot = Utils.findRequiredViewAsType(source, R.id.iv_touch, "field 'mTouchShot'", ImageView.class);
    target.mFlashRootView = Utils.findRequiredView(source, R.id.ll_flash, "field 'mFlashRootView'");
    target.mFlash = Utils.findRequiredViewAsType(source, R.id.iv_flash, "field 'mFlash'", ImageView.class);
    target.mSettingRootView = Utils.findRequiredView(source, R.id.ll_setting, "field 'mSettingRootView'");
    target.mSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mSetting'", ImageView.class);
    // The bottom sheet is bound here, so its own constructor has already run while the layout was
    // inflated.
    target.mBottomSheetView = Utils.findRequiredViewAsType(source, R.id.camera_bottom_sheet_view, "field 'mBottomSheetView'", CameraBottomSheetView.class);
    target.mCustomProgressButton = Utils.findRequiredViewAsType(source, R.id.customProgressButton, "field 'mCustomProgressButton'", CustomProgressButton.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_camera_root, "field 'mRoot'", RelativeLayout.class);
    target.mClassifyRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_classify, "field 'mClassifyRecycleView'", RecyclerView.class);
    target.mTipsLayout = Utils.findRequiredView(source, R.id.tv_layout_tips, "field 'mTipsLayout'");
    target.mTipsImageView = Utils.findRequiredViewAsType(source, R.id.iv_image_tips, "field 'mTipsImageView'", ImageView.class);
    target.mTipsTextView = Utils.findRequiredViewAsType(source, R.id.tv_text_tips, "field 'mTipsTextView'", TextView.class);
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.mBlurImage = Utils.findRequiredViewAsType(source, R.id.iv_blur, "field 'mBlurImage'", ImageView.class);
    target.mFeedIconView = Utils.findRequiredView(source, R.id.feed_icon, "field 'mFeedIconView'");
    target.mMineIconView = Utils.findRequiredView(source, R.id.mine_icon, "field 'mMineIconView'");
    target.mFilterIconView = Utils.findRequiredViewAsType(source, R.id.filter_icon, "field 'mFilterIconView'", AppCompatImageView.class);
    target.mStickerIconView = Utils.findRequiredViewAsType(source, R.id.sticker_icon, "field 'mStickerIconView'", AppCompatImageView.class);
    target.mFaceIconView = Utils.findRequiredViewAsType(source, R.id.face_icon, "field 'mFaceIconView'", AppCompatImageView.class);
    target.mTakePhotoView = Utils.findRequiredView(source, R.id.take_photo_view, "field 'mTakePhotoView'");
    target.mActionContainer = Utils.findRequiredView(source, R.id.camera_action_container, "field 'mActionContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails fast instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing each field releases the fragment's hold on the views, so they can be collected
    // after its view is destroyed even while the fragment object lives on.
    target.mPreviewFrameLayout = null;
    target.mGlSurfaceView = null;
    target.mShelterLayout = null;
    target.mTopShelter = null;
    target.mBottomShelter = null;
    target.mReverse = null;
    target.mChangePreviewSize = null;
    target.mMore = null;
    target.mPopMore = null;
    target.mTouchShotRootView = null;
    target.mTouchShot = null;
    target.mFlashRootView = null;
    target.mFlash = null;
    target.mSettingRootView = null;
    target.mSetting = null;
    target.mBottomSheetView = null;
    target.mCustomProgressButton = null;
    target.mRoot = null;
    target.mClassifyRecycleView = null;
    target.mTipsLayout = null;
    target.mTipsImageView = null;
    target.mTipsTextView = null;
    target.mBottomBar = null;
    target.mBlurImage = null;
    target.mFeedIconView = null;
    target.mMineIconView = null;
    target.mFilterIconView = null;
    target.mStickerIconView = null;
    target.mFaceIconView = null;
    target.mTakePhotoView = null;
    target.mActionContainer = null;

    // Dropping the target marks this binding as cleared.
    this.target = null;
  }
}
