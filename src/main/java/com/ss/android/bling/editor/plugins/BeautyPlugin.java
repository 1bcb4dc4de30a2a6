/*
 * Runs the beauty panel of the photo editor: it wires up the level bar, the contrast, confirm and
 * cancel buttons, and re-renders the preview whenever the level changes. Each level change goes
 * through applyBeautyLevel. That method hands originalBitmap to a BeautyProcessTask on a
 * computation thread and swaps the result into previewImage on the main thread, dropping any
 * render still pending. Confirm dispatches a BeautyAction carrying the chosen level, and cancel
 * goes through markDirty. Both then call showPanel, whose closing animation hides this panel and
 * asks the editor to save and refresh.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.BeautyAction;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.view.BeautyLevelBar;
import com.ss.android.bling.ui.widget.IconView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public final class BeautyPlugin extends BasePlugin2 implements BeautyLevelBar.LevelChangeListener {
  /**
   * Set on the first confirm and checked there, so later confirm taps do nothing.
   */
  public boolean applying;
  /**
   * True while the showPanel animation runs, and markDirty does nothing while it is set. It is
   * cleared by that animation's end listener and by BeautyHideListener.
   */
  public boolean animating;
  /**
   * Offset the preview starts from in showPanel: it slides from minus this value back to 0.
   */
  public int previewTranslation;
  /**
   * When set, the next rendered result also plays the frame overlay in animationView once, and
   * onNext then clears the flag.
   */
  public boolean showEffect;
  /**
   * Source image that every applyBeautyLevel render reads from.
   */
  public Bitmap originalBitmap;
  /**
   * Detail bar height cached by showPanel, measured directly when layout has not given the bar a
   * height yet.
   */
  public int detailHeight;
  /**
   * Subscriber of the newest render. applyBeautyLevel unsubscribes it before starting another, so
   * a slower, older result cannot overwrite a newer one.
   */
  private Subscriber<Bitmap> subscription;
  private boolean faceDetectionEnabled;
  public BeautyLevelBar levelBar;
  public LinearLayout detailBar;
  public IconView confirmButton;
  public ImageView previewImage;
  ImageView animationView;
  public View contrastLayout;
  TextView contrastButton;
  public LinearLayout bottomBar;
  public String pluginName;
  public String category;
  private IconView cancelButton;
  /**
   * Holds the GPU renderer, the latest beautified bitmap and the face count from the last
   * detection.
   */
  BeautyProcessor processor;

  public BeautyPlugin(final String pluginName, final String category, final boolean enableFaceDetection, final PluginListener listener) {
    super(listener);
    this.pluginName = pluginName;
    this.category = category;
    this.faceDetectionEnabled = enableFaceDetection;
  }

  /**
   * Creates every view field and the processor, so it must run before the methods that use them.
   */
  public final void createView(final LayoutInflater layoutInflater, final ViewGroup parent) {
    // The panel starts hidden until the editor shows it.
    inflateLayout(layoutInflater, parent, R.layout.editor_beauty_plugin, R.id.beauty_plugin);
    this.setRootVisibility(View.GONE);
    (this.cancelButton = (IconView)this.findChildView(R.id.cancel_btn)).setOnClickListener(CancelClickListener.create(this));
    // bottomBar is looked up in the parent, not in this plugin's own layout, so it belongs to the
    // surrounding editor screen.
    this.bottomBar = (LinearLayout)parent.findViewById(R.id.bottom_bar);
    this.confirmButton = (IconView)this.findChildView(R.id.confirm_btn);
    this.previewImage = (ImageView)this.findChildView(R.id.editor_preview);
    this.detailBar = (LinearLayout)this.findChildView(R.id.modify_detail_bar);
    this.animationView = (ImageView)this.findChildView(R.id.biling_animation_view);
    this.contrastLayout = this.findChildView(R.id.contrast_layout);
    this.contrastButton = (TextView)this.findChildView(R.id.contrast_btn);
    (this.levelBar = (BeautyLevelBar)this.findChildView(R.id.beauty_bar)).setOnBeautyLevelSelectListener(new ContrastVisibilityListener(this));
    // The processor needs the inflated root's context, so it is built after inflateLayout.
    this.processor = new BeautyProcessor(this.rootView.getContext(), this.faceDetectionEnabled);
    this.levelBar.setOnBeautyLevelSelectListener(this);
    this.contrastLayout.setOnTouchListener(ContrastTouchListener.create(this));
    this.confirmButton.setOnClickListener(ConfirmClickListener.create(this));
  }

  /**
   * Cancel has no path of its own: it goes through markDirty, which plays the hide animation.
   */
  final void cancel() {
    this.markDirty();
  }

  /**
   * Starts the hide animation and dispatches a BeautyAction with the bar's current level. The
   * applying guard makes this happen only once.
   */
  final void confirm() {
    int hasFaces = 1;
    if (!this.applying) {
      this.applying = true;
      this.showPanel();
      this.dispatchAction(new BeautyAction(this.levelBar.getCurrentBeautyLevel()));
      final Object[] array = new Object[6];
      final int currentBeautyLevel = this.levelBar.getCurrentBeautyLevel();
      array[0] = currentBeautyLevel;
      array[1] = this.pluginName;
      if (this.processor.faceCount <= 0) {
        hasFaces = 0;
      }
      array[2] = hasFaces;
      array[3] = this.processor.faceCount;
      array[4] = this.category;
      array[5] = currentBeautyLevel;
    }
  }

  @Override public final void unsubscribeAll() {
  }

  /**
   * Skipped while the hide animation runs, so a second tap within the 300 ms cannot start another
   * animation on top of the first.
   */
  @Override public final void markDirty() {
    int hasFaces = 0;
    if (!this.animating) {
      super.markDirty();
      this.showPanel();
      final Object[] array = new Object[5];
      array[0] = this.pluginName;
      if (this.processor.faceCount > 0) {
        hasFaces = 1;
      }
      array[1] = hasFaces;
      array[2] = this.processor.faceCount;
      array[3] = this.category;
      array[4] = this.levelBar.getCurrentBeautyLevel();
    }
  }

  /**
   * Replays a recorded action on a given bitmap using its intensity field. The action must be a
   * BeautyAction, or the cast throws ClassCastException.
   */
  public final Bitmap applyBeauty(final Bitmap bitmap, final EditorAction action) {
    return this.processor.applyBeauty(bitmap, ((BeautyAction)action).intensity);
  }

  /**
   * Level bar callback: updates the contrast button first, then starts a new render at that level.
   */
  @Override public final void onLevelChanged(final int level) {
    this.setContrastVisible(level);
    this.applyBeautyLevel(level);
  }

  /**
   * Only a BeautyAction moves the bar; any other action type leaves it where it is.
   */
  @Override public final void onActionChanged(final EditorAction action) {
    if (action instanceof BeautyAction) {
      this.levelBar.setBeautyLevel(((BeautyAction)action).beautyLevel);
    }
  }

  /**
   * Returns false only for originalBitmap, the source of every render, and true for any other
   * bitmap, including a previous preview.
   */
  @Override protected final boolean canRecycle(final Bitmap bitmap) {
    return bitmap != this.originalBitmap;
  }

  public final void setContrastVisible(final int level) {
    // Level 0 means no effect, so there is nothing to
    // compare.
    this.contrastButton.setVisibility((level > 0) ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows the original when withOriginal is true and the beautified render otherwise. If either
   * bitmap is null or recycled, nothing changes, so pressing the contrast button before the first
   * render arrives leaves the preview as it is.
   */
  final void updatePreview(final boolean withOriginal) {
    if (!isBitmapInvalid(this.originalBitmap) && !isBitmapInvalid(this.processor.beautifiedBitmap)) {
      this.previewImage.setImageBitmap(withOriginal ? this.originalBitmap : this.processor.beautifiedBitmap);
    }
  }

  private static boolean isBitmapInvalid(final Bitmap bitmap) {
    return bitmap == null || bitmap.isRecycled();
  }

  final void applyBeautyLevel(final int beautyLevel) {
    if (this.subscription != null && !this.subscription.isUnsubscribed()) {
      this.subscription.unsubscribe();
    }
    this.subscription = new Subscriber<Bitmap>() {
      @Override public final void onCompleted() {
      }

      @Override public final void onError(final Throwable t) {
        // A failed render only shows a toast; the preview keeps the last image it had.
        Toast.makeText(BeautyPlugin.this.rootView.getContext(), "failed", Toast.LENGTH_SHORT).show();
      }

      @Override public final void onNext(final Bitmap bitmap) {
        final Bitmap bitmapOf;
        // The previous preview bitmap is fetched before setImageBitmap replaces it, so it can be
        // passed to recycleBitmap once the view no longer shows it. A null result leaves the
        // preview untouched.
        if (bitmap != null) {
          bitmapOf = BasePlugin2.getBitmapOf(BeautyPlugin.this.previewImage);
          BeautyPlugin.this.previewImage.setImageBitmap(bitmap);
          BeautyPlugin.this.recycleBitmap(bitmapOf);
        }
        if (BeautyPlugin.this.showEffect) {
          final BeautyPlugin plugin = BeautyPlugin.this;
          plugin.animationView.setVisibility(View.VISIBLE);
          AnimationDrawable drawable;
          try {
            // A load failure is only logged. The drawable stays null and the overlay is skipped,
            // but showEffect is still cleared below.
            drawable = (AnimationDrawable)plugin.animationView.getResources().getDrawable(R.drawable.biling_effects);
          }
          catch (Throwable t) {
            t.printStackTrace();
            drawable = null;
          }
          if (drawable != null) {
            plugin.animationView.setImageDrawable(drawable);
            // Stopping first makes the sequence replay from its first frame, because start has no
            // effect on an AnimationDrawable that is already running.
            drawable.stop();
            drawable.start();
            // Total of the per-frame durations: for example, 12 frames of 40 ms give 480 ms before
            // StopAnimationTask runs.
            int totalDuration = 0;
            for (int i = 0; i < drawable.getNumberOfFrames(); ++i) {
              totalDuration += drawable.getDuration(i);
            }
            // hide the effect once every frame has been shown
            plugin.animationView.postDelayed(StopAnimationTask.create(plugin, drawable), (long)totalDuration);
          }
          // Cleared whether or not the overlay loaded, so it plays at most once each time
          // showEffect is set.
          plugin.showEffect = false;
        }
      }
    };
    final BeautyProcessor processor = this.processor;
    final Bitmap originalBitmap = this.originalBitmap;
    // The bar level is converted to the intensity that processBitmap checks against its 0 to 1
    // range.
    final float intensity = BeautyAction.level2Intensity(beautyLevel);

    // Processing runs on RxJava's computation scheduler, and results come back on the Android main
    // thread, which onNext needs because it updates views.
    final Observable observable = Observable.create(new BeautyProcessTask(processor, originalBitmap, intensity)).subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(this.subscription);
  }

  private void showPanel() {
    this.bottomBar.setVisibility(View.VISIBLE);
    int height;
    // A bar that has not been laid out reports height 0, so it is measured unconstrained to get
    // its natural height.
    if (this.bottomBar.getHeight() == 0) {
      this.bottomBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      height = this.bottomBar.getMeasuredHeight();
    }
    else {
      height = this.bottomBar.getHeight();
    }
    this.detailHeight = this.detailBar.getHeight();
    if (this.detailHeight == 0) {
      this.detailBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      this.detailHeight = this.detailBar.getMeasuredHeight();
    }
    final AnimatorSet set = new AnimatorSet();
    // Runs three moves together: the detail bar slides down by its own height, the contrast layout
    // moves from height minus detailHeight to 0, and the preview moves from -previewTranslation to
    // 0. For example, with a bottom bar of 150 and a detail bar of 200, the contrast layout starts
    // at -50.
    set.play((Animator)ObjectAnimator.ofFloat((Object)this.detailBar, "translationY", new float[] { 0.0f, (float)this.detailHeight })).with((Animator)ObjectAnimator.ofFloat((Object)this.contrastLayout, "translationY", new float[] { (float)(height - this.detailHeight), 0.0f })).with((Animator)ObjectAnimator.ofFloat((Object)this.previewImage, "translationY", new float[] { (float)(-this.previewTranslation), 0.0f }));
    // When the slide finishes, the flag is cleared, the panel is hidden, and the editor is asked
    // to save any change and redraw.
    set.addListener(new AnimatorListenerAdapter() {
      @Override public final void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        BeautyPlugin.this.animating = false;
        BeautyPlugin.this.setRootVisibility(View.GONE);
        BeautyPlugin.this.notifySaveIfDirty();
        BeautyPlugin.this.requestRefresh();
      }
    });
    set.setDuration(300L);
    set.start();
    // Set right after start, so markDirty's guard covers the whole 300 ms until the end listener
    // resets it.
    this.animating = true;
  }
}
