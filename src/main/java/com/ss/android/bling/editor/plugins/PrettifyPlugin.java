/*
 * Filter picker plugin. A horizontal RecyclerView of filter thumbnails feeds a PrettifyPresenter,
 * which renders the chosen filter from sourceBitmap into photoView. inflateView has to run first,
 * because it binds the views and creates imageProcessor; onBitmapChanged then loads the background
 * bitmaps and the original. Selections come through filterAdapter.selectionEvents, either from
 * taps or from horizontal swipes on the preview, which click the neighbouring thumbnail or scroll
 * to it first. confirm and markDirty both slide the detail bar out; when that animation ends, the
 * plugin is hidden and save and refresh are requested.
 */
package com.ss.android.bling.editor.plugins;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pair;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.common.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.AppInit;
import com.ss.android.bling.R;
import com.ss.android.bling.editor.action.EditorAction;
import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.filters.FilterManager;
import com.ss.android.bling.editor.filters.FlagHolder;
import com.ss.android.bling.editor.filters.GPUImageFilterInfo;
import com.ss.android.bling.ui.widget.EPLinearLayoutManager;
import com.ss.android.bling.ui.widget.IconView;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PrettifyPlugin extends BasePlugin2 {
  public LinearLayout bottomBar;
  @BindView(R.id.modify_detail_bar)
  public LinearLayout detailBar;
  @BindView(R.id.editor_preview)
  public ImageView photoView;
  /**
   * Distance the detail bar slides. It is the laid-out height, or a measured height while the bar
   * has no layout yet.
   */
  public int detailBarHeight;
  public Bitmap sourceBitmap;
  public Bitmap filteredBitmap;
  /**
   * Set by confirm to the adapter position that was selected at that moment.
   */
  public int confirmedFilterIndex = 0;
  @BindView(R.id.filter_bar)
  public RecyclerView filterBar;
  /**
   * Position preselected in the adapter by inflateView. It starts at 1 and the constructor
   * overwrites it when an action is given.
   */
  public int filterIndex = 1;
  /**
   * True from the start of a slide-out animation until its end listener runs; markDirty returns
   * early while it is set.
   */
  public boolean animating;
  public boolean confirmed;
  /**
   * Start offset for photoView in the slide animation, which moves it from -photoViewOffset back
   * to 0.
   */
  public int photoViewOffset;
  public FilterAdapter filterAdapter;
  @BindView(R.id.cancel_btn)
  IconView cancelBtn;
  @BindView(R.id.confirm_btn)
  public IconView confirmBtn;
  /**
   * Created in inflateView. onBitmapChanged, onBitmapSaved, applyFilter and the selection handler
   * dereference it, so they need inflateView to have run.
   */
  PrettifyPresenter imageProcessor;
  private String sourceTag;
  private String sourceName;
  /**
   * Shared by the adapter and the presenter, and built from the constructor's compress flag.
   */
  private FlagHolder gpuFilter;

  /**
   * When action is null, filterIndex stays at 1; otherwise the action's filter id is resolved to
   * an adapter position, which is written back into the action.
   */
  public PrettifyPlugin(String sourceName, String sourceTag, PluginListener listener,
      PrettifyAction action, boolean compress) {
    super(listener);
    this.sourceTag = sourceName;
    this.sourceName = sourceTag;
    this.gpuFilter = new FlagHolder(compress);
    filterAdapter = new FilterAdapter(gpuFilter);

    if (action == null) {
      return;
    }

    // Takes the first filter, in filtersById iteration order, whose English name ends with the
    // lowercased action id. Its id becomes matchedId.
    FilterManager filterManager = FilterManager.getInstance();
    String filterId = action.filterId.toLowerCase();
    String matchedId = "default";
    Iterator<Map.Entry<String, GPUImageFilterInfo>> iter =
      filterManager.filtersById.entrySet().iterator();
    while (iter.hasNext()) {
      GPUImageFilterInfo info = iter.next().getValue();
      if (info.nameEng.endsWith(filterId)) {
        matchedId = info.id;
        break;
      }
    }

    // Finds the matched id in the adapter's name list. For example, a match at index 3 sets both
    // filterIndex and action.filterIndex to 3, so replaying the action uses the same position.
    if (!TextUtils.equals("default", matchedId)) {
      for (int i = 0; i < filterAdapter.filterNames.size(); i++) {
        if (filterAdapter.filterNames.get(i).equals(matchedId)) {
          filterIndex = i;
          action.filterIndex = filterIndex;
          return;
        }
      }
    }

    // No match, a "default" match, or an id missing from the adapter list all fall back to
    // position 0.
    filterIndex = 0;
    action.filterIndex = filterIndex;
  }

  /**
   * sourceBitmap is excluded because every selection renders again from it.
   */
  @Override protected final boolean canRecycle(Bitmap bitmap) {
    return bitmap != sourceBitmap;
  }

  public final void inflateView(LayoutInflater inflater, ViewGroup parent) {
    inflateLayout(inflater, parent, R.layout.editor_prettify_plugin, R.id.prettify_plugin);
    ButterKnife.bind(this, rootView);

    // bottomBar is found through the parent container, not rootView, and is not part of the
    // ButterKnife binding.
    bottomBar = ((LinearLayout) parent.findViewById(R.id.bottom_bar));
    setRootVisibility(View.GONE);

    filterBar.setLayoutManager(new EPLinearLayoutManager(rootView.getContext(),
      LinearLayoutManager.HORIZONTAL, false));
    filterBar.setAdapter(filterAdapter);

    // The adapter highlight starts at the index the constructor resolved.
    filterAdapter.selectedPosition = filterIndex;
    filterAdapter.notifyDataSetChanged();

    imageProcessor =
        new PrettifyPresenter((Activity) rootView.getContext(), gpuFilter, filterAdapter);

    // Thumbnail requests are subscribed on the computation scheduler, buffered when the UI falls
    // behind, and bound to items on the main thread by ThumbnailBindAction.
    subscribeTo(filterAdapter.thumbnailRequests.subscribeOn(rx.schedulers.Schedulers.computation()).onBackpressureBuffer()
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()), new ThumbnailBindAction(this));

    // Each pair is read as (position to scroll to, filter index to render). The old displayed
    // bitmap is recycled only after the new one is set, so the view never holds a recycled bitmap.
    subscribeTo(filterAdapter.selectionEvents, (Pair<Integer, Integer> pair) -> {
      scrollToFilter(pair.first, true);
      filteredBitmap = imageProcessor.applyFilter(pair.second, sourceBitmap, false);
      Bitmap bitmap = getBitmapOf(photoView);
      photoView.setImageBitmap(filteredBitmap);
      recycleBitmap(bitmap);
    });

    cancelBtn.setOnClickListener(PrettifyApplyClickListener.create(this));
    confirmBtn.setOnClickListener(PrettifyResetClickListener.create(this));

    final PrettifyPlugin owner = this;
    // A horizontal swipe on the preview selects the neighbouring filter, the same as tapping its
    // thumbnail.
    photoView.setOnTouchListener(new View.OnTouchListener() {
      private float startX = 0.0F;
      private float startY = 0.0F;
      private float deltaX = 0.0F;
      private float deltaY = 0.0F;
      // 系统定义的最小移动阈值
      private float touchSlop = ViewConfiguration.get(AppInit.instance.application
        .getApplicationContext()).getScaledTouchSlop();

      @Override
      public final boolean onTouch(View v, MotionEvent event) {
        boolean isConsume = false;
        // 如果存在过度滑动，那么忽略touch事件，直接返回
        if (owner.filterBar.getLayoutManager().isSmoothScrolling()) {
          return false;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
          case MotionEvent.ACTION_DOWN:
            startX = event.getRawX();
            startY = event.getRawY();
            // The DOWN event is consumed so that the view goes on to receive MOVE and UP for the
            // same gesture.
            isConsume = true;
            break;
          case MotionEvent.ACTION_MOVE:
            deltaX = event.getRawX() - startX;
            deltaY = event.getRawY() - startY;
            // 我们对意图的定义是水平方向的滑动距离大于垂直距离，且水平距离大于最短阈值
            isConsume = (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > touchSlop);
            break;
          case MotionEvent.ACTION_UP:
            final View targetView;
            // 如果不满足切换图片特征，那么直接返回
            if (Math.abs(deltaX) < Math.abs(deltaY) || Math.abs(deltaX) < touchSlop) {
              break;
            }
            // 右向左切换
            if (event.getRawX() < startX) {
              // Nothing happens at the end of the list. For example, with 10 items and selection
              // 9, 10 < 10 is false.
              if (owner.filterAdapter.selectedPosition + 1 < AppHelpers.itemCount(
                owner.filterBar)) {
                targetView = owner.filterBar.findViewWithTag(
                  owner.filterAdapter.selectedPosition + 1);
                if (targetView != null) {
                  targetView.performClick();
                } else {
                  // The thumbnail is off screen: scroll toward it, and let the listener click it
                  // once scrolling stops.
                  final PrettifyPlugin$4 listener = new PrettifyPlugin$4(owner);
                  owner.scrollToFilter(owner.filterAdapter.selectedPosition + 1, true);
                  owner.filterBar.addOnScrollListener(listener);
                }
              }
            } else { // 左向右切换
              // Nothing happens at the first position, because 0 - 1 is negative.
              if (owner.filterAdapter.selectedPosition - 1 >= 0) {
                targetView = owner.filterBar.findViewWithTag(
                  owner.filterAdapter.selectedPosition - 1);
                if (targetView != null) {
                  targetView.performClick();
                } else {
                  // The thumbnail is off screen: scroll toward it, and let the listener click it
                  // once scrolling stops.
                  final PrettifyPlugin$5 listener = new PrettifyPlugin$5(owner);
                  owner.scrollToFilter(owner.filterAdapter.selectedPosition - 1, true);
                  owner.filterBar.addOnScrollListener(listener);
                }
              }
            }
            // Zeroing the deltas and start point means a following tap with no MOVE fails the
            // swipe test.
            isConsume = true;
            deltaY = 0.0F;
            deltaX = 0.0F;
            startY = 0.0F;
            startX = 0.0F;
            break;
          default:
            break;
        }

        return isConsume;
      }
    });
  }

  final void show() {
    markDirty();
  }

  /**
   * Shifts the target half a visible window beyond the wanted position, so it scrolls in near the
   * middle rather than at the edge. For example, the pair (4, 10) gives a centre of 7 and a half
   * of 3: a target of 9 becomes 12, and a target of 5 becomes 2. A target equal to the centre is
   * shifted down. The result is then clamped to 0..itemCount-1.
   */
  final void scrollToFilter(int filterPosition, boolean smooth) {
    int itemCount = AppHelpers.itemCount(filterBar);
    Pair<Integer, Integer> pair = AppHelpers.visibleRange(filterBar);
    int sumWidth = (pair.first + pair.second) / 2;
    int halfWidth = (pair.second - pair.first) / 2;
    filterPosition = filterPosition > sumWidth ? filterPosition + halfWidth : filterPosition -
        halfWidth;

    if (filterPosition >= 0) {
      if (filterPosition >= itemCount) {
        filterPosition = itemCount - 1;
      }
    } else {
      filterPosition = 0;
    }

    if (smooth) {
      filterBar.smoothScrollToPosition(filterPosition);
    } else {
      filterBar.scrollToPosition(filterPosition);
    }
  }

  /**
   * Starts the slide-out first; its end listener requests save and refresh. It then records the
   * selected position as confirmed and dispatches a PrettifyAction for it.
   */
  final void confirm() {
    animateDetailBarOut();
    confirmed = true;
    confirmedFilterIndex = filterAdapter.selectedPosition;
    PrettifyAction prettifyAction = new PrettifyAction(filterAdapter.selectedPosition);
    dispatchAction(prettifyAction);
    String filterName = currentFilterName();
    Object[] params = new Object[] {sourceTag, filterName, "others", sourceName, filterName};
  }

  /**
   * Passes every cached thumbnail and each presenter bitmap to MiscHelpers.recycle, then drops the
   * references. A later call finds an empty cache and null fields.
   */
  @Override public final void unsubscribeAll() {
    PrettifyPresenter presenter = imageProcessor;
    if (presenter != null) {
      Set<Map.Entry<Integer, Bitmap>> cacheSet = presenter.thumbnailCache.entrySet();
      if (cacheSet != null) {
        for (Map.Entry<Integer, Bitmap> entry : cacheSet) {
          MiscHelpers.recycle(entry.getValue());
        }
      }

      // The cache is cleared only after the loop, because clearing it while iterating its entry
      // set would break the iteration.
      presenter.thumbnailCache.clear();
      MiscHelpers.recycle(presenter.originalBitmap);
      presenter.originalBitmap = null;
      MiscHelpers.recycle(presenter.warmBitmap);
      presenter.warmBitmap = null;
      MiscHelpers.recycle(presenter.coolBitmap);
      presenter.coolBitmap = null;
      MiscHelpers.recycle(presenter.vividBitmap);
      presenter.vividBitmap = null;
    }
  }

  /**
   * Every call decodes the three background resources again into mutable copies, then hands the
   * new source to the presenter. imageProcessor must already exist.
   */
  @Override public final void onBitmapChanged(Bitmap sourceBitmap) {
    PrettifyPresenter presenter = imageProcessor;
    presenter.warmBitmap =
        MiscHelpers.mutableCopy(BitmapFactory.decodeResource(presenter.activity.getResources(), R.raw
            .bg_people));
    presenter.coolBitmap =
        MiscHelpers.mutableCopy(BitmapFactory.decodeResource(presenter.activity.getResources(), R.raw.bg_food));
    presenter.vividBitmap =
        MiscHelpers.mutableCopy(BitmapFactory.decodeResource(presenter.activity.getResources(), R.raw
            .bg_scenery));
    imageProcessor.setOriginalBitmap(sourceBitmap);
  }

  /**
   * Only the original bitmap is replaced here; the background bitmaps stay as they are.
   */
  @Override public final void onBitmapSaved(Bitmap sourceBitmap) {
    imageProcessor.setOriginalBitmap(sourceBitmap);
  }

  /**
   * Returns at once during an animation, so a second call cannot start a competing slide-out.
   */
  @Override public final void markDirty() {
    if (animating) {return;}

    super.markDirty();
    animateDetailBarOut();
    Object[] params = new Object[] {sourceTag, sourceName, currentFilterName()};
  }

  /**
   * Renders a stored action again. The action must be a PrettifyAction, whose filterIndex picks
   * the filter; any other type fails the cast.
   */
  public final Bitmap applyFilter(Bitmap sourceBitmap, EditorAction action,
      boolean compress) {
    return imageProcessor.applyFilter(((PrettifyAction) action).filterIndex, sourceBitmap,
      compress);
  }

  /**
   * Maps the selected position to a filter id through the adapter, then to its English name. An id
   * missing from filtersById makes get return null, and reading nameEng then throws.
   */
  public final String currentFilterName() {
    return FilterManager.getInstance().filtersById.get(filterAdapter.getFilterName(
      filterAdapter.selectedPosition)).nameEng;
  }

  private void animateDetailBarOut() {
    if (bottomBar.getHeight() == 0) {
      bottomBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      bottomBar.getMeasuredHeight();
    } else {
      bottomBar.getHeight();
    }
    // Uses the laid-out height, or measures the bar unconstrained when its height is 0 because it
    // has no layout yet, so the slide distance is not zero.
    int height = detailBar.getHeight();
    detailBarHeight = height;
    if (height == 0) {
      detailBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      detailBarHeight = detailBar.getMeasuredHeight();
    }

    AnimatorSet set = new AnimatorSet();
    // Over 300 ms, the detail bar moves down from 0 by its height while photoView moves from
    // -photoViewOffset back to 0.
    set.play(ObjectAnimator.ofFloat(detailBar, "translationY",
      new float[] {0.0F, detailBarHeight}))
      .with(ObjectAnimator.ofFloat(photoView, "translationY",
      new float[] {-photoViewOffset, 0.0F}));
    final PrettifyPlugin owner = this;
    set.addListener(new AnimatorListenerAdapter() {
      // Hides the bars and the plugin root and clears animating before asking for save-if-dirty
      // and a refresh.
      @Override public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        owner.detailBar.setVisibility(View.GONE);
        owner.filterBar.setVisibility(View.GONE);
        owner.animating = false;
        owner.setRootVisibility(View.GONE);
        owner.notifySaveIfDirty();
        owner.requestRefresh();
      }
    });

    set.setDuration(300L);
    set.start();
    // Set after start; markDirty ignores calls until the end listener clears it.
    animating = true;
  }
}
