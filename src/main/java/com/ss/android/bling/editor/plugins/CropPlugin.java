/*
 * Runs the crop step of the photo editor. It inflates a crop layout, binds its views, and wires
 * the cancel, confirm and aspect-ratio buttons to listeners. The crop view holds the working
 * transform. On confirm, applyCrop saves that transform into a CropAction, crops the stored bitmap
 * into the preview, dispatches the action and plays the closing animation. onBitmapChanged and
 * onActionChanged push incoming bitmaps and actions into the views, while markDirty and reset undo
 * rotation before closing. The animating flag makes markDirty do nothing while an animation runs.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.CropAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.view.CropImageView;
import com.ss.android.bling.editor.view.GestureCropImageView;
import com.ss.android.bling.editor.view.listener.CropTransformListener;
import com.ss.android.bling.ui.widget.IconView;

public class CropPlugin extends BasePlugin2 {
    /**
     * Set to true as soon as any animation starts; only the end of an opening (dir true) animation
     * sets it back to false.
     */
    private boolean animating;

    @BindView(R.id.gesture_crop_image_view)
    public GestureCropImageView gestureCropImageView;
    @BindView(R.id.cancel_btn)
    IconView cancelBtn;
    @BindView(R.id.confirm_btn)
    IconView confirmBtn;

    @BindView(R.id.modify_detail_bar)
    LinearLayout detailBar;

    @BindView(R.id.editor_preview)
    ImageView editorPreview;

    @BindView(R.id.ratio_bar)
    LinearLayout ratioBar;
    @BindView(R.id.tv_ratio_free)
    public TextView tvRatioFree;
    @BindView(R.id.tv_ratio_11)
    AppCompatTextView tvRatio11;
    @BindView(R.id.tv_ratio_34)
    TextView tvRatio34;
    @BindView(R.id.tv_ratio_43)
    TextView tvRatio43;
    @BindView(R.id.tv_ratio_916)
    TextView tvRatio916;
    @BindView(R.id.tv_ratio_169)
    TextView tvRatio169;

    /**
     * Decides whether confirming crops the bitmap or just closes. restoreRotation and a non-crop
     * action both clear it.
     */
    boolean cropApplied;

    public String name;
    /**
     * Bitmap that applyCrop crops for the preview; nothing in this class assigns it.
     */
    public Bitmap bitmap;

    // Flags that the user changed the crop, so confirming has to apply it.
    public static boolean markCropApplied(CropPlugin plugin) {
        plugin.cropApplied = true;
        return true;
    }

    public CropPlugin(String name, PluginListener pluginListener) {
        super(pluginListener);
        this.name = name;
    }

    /**
     * Must run before any other method, because every bound view field stays null until
     * ButterKnife.bind fills it from rootView. The root starts invisible, rotation gestures are
     * off, and Free starts as the selected ratio with colors refreshed to match.
     */
    public final void inflateView(LayoutInflater inflater, ViewGroup parent) {
        inflateLayout(inflater, parent, R.layout.editor_crop_plugin, R.id.crop_plugin);
        ButterKnife.bind(this, rootView);
        setRootVisibility(View.INVISIBLE);

        gestureCropImageView.setRotateEnabled(false);
        gestureCropImageView.setTransformImageListener(new CropTransformListener(this));

        cancelBtn.setOnClickListener(CropCancelListener.create(this));
        confirmBtn.setOnClickListener(CropConfirmListener.create(this));

        ratioBar.setClickable(true);
        tvRatioFree.setSelected(true);
        updateRatioColors();
        tvRatio11.setOnClickListener(CropRatio11Listener.create(this));
        tvRatio34.setOnClickListener(CropRatio34Listener.create(this));
        tvRatio43.setOnClickListener(CropRatio43Listener.create(this));
        tvRatio916.setOnClickListener(CropRatio916Listener.create(this));
        tvRatio169.setOnClickListener(CropRatio169Listener.create(this));
        tvRatioFree.setOnClickListener(CropRatioFreeListener.create(this));
    }

    /**
     * Takes the same closing path as markDirty. The extra restoreRotation still undoes rotation
     * when an animation is running and markDirty returned without acting.
     */
    final void reset() {
        markDirty();
        restoreRotation();
    }

    /**
     * Confirm path; with no user change it falls back to markDirty. Otherwise the crop view's
     * state is saved into a fresh CropAction and the stored bitmap is cropped with it for the
     * preview. A crop failure only prints a stack trace, so the action is still dispatched and the
     * closing animation still starts.
     */
    final void applyCrop() {
        if (cropApplied) {
            CropAction cropAction = new CropAction();
            gestureCropImageView.saveState(cropAction);
            try {
                Bitmap bitmap = AppHelpers.crop(this.bitmap, cropAction, false);
                editorPreview.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restore the crop view to the state stored in the action.
            CropImageView cropImageView = this.gestureCropImageView;
            // Each part is copied back only when the action holds it; a ratio of zero or less
            // leaves the view's target ratio unchanged.
            if (cropAction.imageMatrix != null) {
                cropImageView.currentImageMatrix.set(cropAction.imageMatrix);
            }
            if (cropAction.targetAspectRatio > 0.0f) {
                cropImageView.targetAspectRatio = cropAction.targetAspectRatio;
            }
            if (cropAction.cropViewRect != null) {
                cropImageView.cropViewRect.set(cropAction.cropViewRect);
                // Runs after the rect changes so the view's crop bounds are recomputed from the
                // new rect.
                cropImageView.refreshCropBounds();
            }
            dispatchAction(cropAction);
            animateEditor(false);
            (new Object[1])[0] = name;
        } else {
            markDirty();
        }
    }

    /**
     * Deselects all six ratio buttons, leaving none selected; updateRatioColors has to run
     * afterwards for the text colors to follow.
     */
    public final void clearRatioSelection() {
        tvRatioFree.setSelected(false);
        tvRatio11.setSelected(false);
        tvRatio43.setSelected(false);
        tvRatio34.setSelected(false);
        tvRatio916.setSelected(false);
        tvRatio169.setSelected(false);
    }

    /**
     * Colors every child of the ratio bar by its selected state: the accent color when selected,
     * white otherwise. Each child is cast to TextView, so the bar must hold only text views.
     */
    public final void updateRatioColors() {
        int count = ratioBar.getChildCount();
        for (int i = 0; i < count; i++) {
            if (ratioBar.getChildAt(i).isSelected()) {
                ((TextView) ratioBar.getChildAt(i)).setTextColor(Color.parseColor("#FF6678"));
            } else {
                ((TextView) ratioBar.getChildAt(i)).setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public final void onBitmapChanged(Bitmap bitmap) {
        // Both views get the same bitmap, so the preview matches the crop view when the two swap
        // during animation.
        gestureCropImageView.setImageBitmap(bitmap);
        editorPreview.setImageBitmap(bitmap);
    }

    @Override
    public final void onActionChanged(EditorAction action) {
        // A CropAction restores its saved crop. Null or any other action clears the fixed ratio,
        // resets the view to its initial transform and clears cropApplied, so a later confirm does
        // not crop.
        if (action != null && (action instanceof CropAction)) {
            gestureCropImageView.restoreState((CropAction) action);
        } else {
            gestureCropImageView.setFixedRatio(false);
            gestureCropImageView.setFixedAspsectRatio(0.0f);
            gestureCropImageView.resetToInitial();
            this.cropApplied = false;
        }
    }

    @Override
    public final void markDirty() {
        // Ignored while animating, so a repeated tap cannot start a second close on top of a
        // running one.
        if (!animating) {
            super.markDirty();
            restoreRotation();
            animateEditor(false);
            (new Object[1])[0] = name;
        }

    }

    /**
     * Undoes rotation by rotating by the negative of the current angle about the crop rect's
     * center; an image at 15 degrees is turned by -15 back to 0. It then scales about the same
     * point by the view's delta scale for that rotation, lifts the fixed ratio and clears
     * cropApplied.
     */
    private void restoreRotation() {
        this.gestureCropImageView.setFixedRatio(false);
        CropImageView gestureCropImageView = this.gestureCropImageView;
        float angle = -this.gestureCropImageView.getCurrentAngle();
        float scale = gestureCropImageView.getDeltaScaleForRotate();
        float centerX = gestureCropImageView.cropRect.centerX();
        float centerY = gestureCropImageView.cropRect.centerY();
        String.format("postRotate deltaScale=%s mCropRect.center=[%s,%s]", new Object[]{scale, centerX, centerY});
        solid.util.LogUtils.logDebug("TransformImageView");
        gestureCropImageView.postRotate(angle, centerX, centerY);
        gestureCropImageView.postScale(scale, centerX, centerY);
        this.gestureCropImageView.refreshCropBounds();
        this.cropApplied = false;
    }

    /**
     * Swaps the crop view for editorPreview and animates between the crop rect and the full root.
     * dir true opens the editor; false closes it.
     */
    public final void animateEditor(final boolean dir) {
        int detailBarHeight = this.detailBar.getHeight();
        // Before the bar has been laid out its height reads 0, so the bar is measured
        // unconstrained to get the slide distance.
        if (detailBarHeight == 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.detailBar.measure(widthMeasureSpec, heightMeasureSpec);
            detailBarHeight = this.detailBar.getMeasuredHeight();
        }

        Rect startRect = new Rect();
        Rect endRect = new Rect();
        Point offset = new Point();
        Point offset2 = new Point();
        // The crop rect, given relative to the crop view, is shifted by the view's on-screen
        // offset. Then both it and the root rect are shifted by the root's offset, which puts both
        // in root coordinates.
        gestureCropImageView.getGlobalVisibleRect(startRect, offset2);
        RectF cropRectF = gestureCropImageView.getRelativeCropRect();
        Rect cropRect = new Rect((int) cropRectF.left, (int) cropRectF.top, (int) cropRectF.right, (int) cropRectF.bottom);
        cropRect.offset(offset2.x, offset2.y);
        startRect.set(cropRect);
        rootView.getGlobalVisibleRect(endRect, offset);
        startRect.offset(-offset.x, -offset.y);
        endRect.offset(-offset.x, -offset.y);

        final float scaleRatio;

        // The root-sized preview is scaled uniformly so that it matches the crop rect on the
        // limiting side and is centered on the other. Example: crop 400x300 (1.33) and root
        // 1080x1920 (0.56). Here ratioEnd is not greater, so scaleRatio = 400/1080 ≈ 0.370, the
        // scaled height ≈ 711 overshoots 300 by 411, and top moves up by half, about 205.
        float ratioStart = (float) startRect.width() / (float) startRect.height();
        float ratioEnd = (float) endRect.width() / (float) endRect.height();
        if (ratioEnd > ratioStart) {
            scaleRatio = (float) startRect.height() / (float) endRect.height();
            float squishX = (scaleRatio * endRect.width() - startRect.width()) / 2.0f;
            startRect.left -= squishX;
        } else {
            scaleRatio = (float) startRect.width() / (float) endRect.width();
            float squishY = (scaleRatio * endRect.height() - startRect.height()) / 2.0f;
            startRect.top -= squishY;
        }

        // A top-left pivot makes the X/Y values and the scale line up with the rect's left and top
        // edges.
        editorPreview.setPivotX(0);
        editorPreview.setPivotY(0);
        gestureCropImageView.setVisibility(View.GONE);
        editorPreview.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        // Opening slides the bar up from below while the preview moves from its current place and
        // shrinks onto the crop rect. Closing grows the preview from the crop rect to fill the
        // root while the bar slides back down.
        if (dir) {
            detailBar.setVisibility(View.VISIBLE);
            animatorSet.play(ObjectAnimator.ofFloat(this.detailBar, "translationY", (float) detailBarHeight, 0f))
                .with(ObjectAnimator.ofFloat(editorPreview, View.X, startRect.left))
                .with(ObjectAnimator.ofFloat(editorPreview, View.Y, startRect.top))
                .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_X, scaleRatio))
                .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_Y, scaleRatio));
        } else {
            animatorSet.play(ObjectAnimator.ofFloat(this.detailBar, "translationY", 0f, (float) detailBarHeight))
                .with(ObjectAnimator.ofFloat(editorPreview, View.X, startRect.left, endRect.left))
                .with(ObjectAnimator.ofFloat(editorPreview, View.Y, startRect.top, endRect.top))
                .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_X, scaleRatio, 1f))
                .with(ObjectAnimator.ofFloat(editorPreview, View.SCALE_Y, scaleRatio, 1f));
        }
        // All parts run together for 150 ms and slow down toward the end.
        animatorSet.setDuration(150L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // An opening animation ends by swapping back to the live crop view and clearing
                // animating. A closing one hides the bar and the root, then asks for a save if
                // dirty and a refresh.
                if (dir) {
                    editorPreview.setVisibility(View.GONE);
                    gestureCropImageView.setVisibility(View.VISIBLE);
                    setRootVisibility(View.VISIBLE);
                    animating = false;
                } else {
                    detailBar.setVisibility(View.GONE);
                    setRootVisibility(View.GONE);
                    notifySaveIfDirty();
                    requestRefresh();
                }
            }
        });
        animatorSet.start();
        // Set right after start so markDirty ignores calls until an opening animation finishes.
        animating = true;
    }

}
