/*
 * Hosts a single child that the user can drag off an edge to dismiss the screen, built on
 * ViewDragHelper. onInterceptTouchEvent caches the child and a scrollable descendant, then picks a
 * direction code on the first move beyond the touch slop: 0 and 1 move right and left, 2 and 3
 * move down and up. DragCallback lets the child move only when the scroll target cannot scroll
 * that way, tracks dragOffset, and on release settles the child back or fully out. Reaching idle
 * at the full range finishes the activity or calls the OnFinishListener. With transparency
 * enabled, vertical swipes skip the drag helper and report distance and alpha to the
 * SwipeBackDelegate.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.ss.android.newmedia.activity.BaseToastActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SwipeBackLayout extends ViewGroup
{
  private final ViewDragHelper dragHelper;
  int width;
  int height;
  boolean drawShadow;
  /**
   * Direction code of the current or last gesture; it starts at 2, downward.
   */
  int dragDirection;
  View childView;
  /**
   * Last ViewDragHelper state seen by DragCallback, compared against the next one to detect the
   * settle that ends a drag.
   */
  int dragState;
  /**
   * Absolute displacement of the child along the drag axis, updated on every position change.
   */
  int dragOffset;
  /**
   * Finish threshold for directions 2 and 3; it defaults to a quarter of the height, for example
   * 200 px for an 800 px layout.
   */
  private float horizontalAnchor;
  /**
   * Finish threshold for directions 0 and 1; it defaults to a quarter of the width.
   */
  private float verticalAnchor;
  private int touchSlop;
  private boolean touchDown;
  /**
   * Set by a second pointer; it blocks interception until dispatchTouchEvent sees the gesture end.
   */
  private boolean multiTouch;
  private float downX;
  private float downY;
  OnFinishListener finishListener;
  private SwipeBackDelegate delegate;
  private boolean transparencyEnabled;
  /**
   * True while a transparency-mode vertical swipe is routed to onTouchEvent instead of the drag
   * helper.
   */
  private boolean swiping;
  /**
   * View whose scrollability decides whether a drag may start; it is found lazily on the first
   * intercepted event.
   */
  private View scrollTarget;

  public SwipeBackLayout(Context context)
  {
    this(context, null);
  }

  public SwipeBackLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.horizontalAnchor = 0.0F;
    this.verticalAnchor = 0.0F;
    this.drawShadow = true;
    this.dragDirection = 2;
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.dragHelper = ViewDragHelper.create(this, 1.0F, new DragCallback());
  }

  public void setSwipeBackDelegate(SwipeBackDelegate swipeBackDelegate)
  {
    this.delegate = swipeBackDelegate;
  }

  public void setDrawShadow(boolean flag)
  {
    this.drawShadow = flag;
  }

  public void setTransparencyEnabled(boolean flag)
  {
    this.transparencyEnabled = flag;
  }

  /**
   * Only direct children are checked; the first list, scroll view, pager or web view found wins,
   * otherwise the group itself is used.
   */
  private void findScrollTarget(ViewGroup viewGroup)
  {
    this.scrollTarget = viewGroup;
    if (viewGroup.getChildCount() > 0)
    {
      int i = viewGroup.getChildCount();
      for (int j = 0; j < i; j++)
      {
        View child = viewGroup.getChildAt(j);
        if ((child instanceof AbsListView ) || (child instanceof ScrollView) || (child instanceof ViewPager) || ((child instanceof WebView)))
        {
          this.scrollTarget = child;
          break;
        }
      }
    }
  }

  /**
   * Fills the padded area with the first child; with no child it does nothing.
   */
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    int i = getMeasuredWidth();
    int j = getMeasuredHeight();
    if (getChildCount() == 0) {
      return;
    }
    View view = getChildAt(0);
    int childWidth = i - getPaddingLeft() - getPaddingRight();
    int childHeight = j - getPaddingTop() - getPaddingBottom();
    int childLeft = getPaddingLeft();
    int childTop = getPaddingTop();
    view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // A second child fails fast here; the single child is measured to exactly the padded size.
    if (getChildCount() > 1) {
      throw new IllegalStateException("SwipeBackLayout must contains only one direct child.");
    }
    if (getChildCount() > 0)
    {
      int i = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY);
      int j = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), View.MeasureSpec.EXACTLY);
      getChildAt(0).measure(i, j);
    }
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    this.height = h;
    this.width = w;
    // Anchors are set only while still 0, so later size changes keep the first computed values.
    this.horizontalAnchor = (this.horizontalAnchor > 0.0F? this.horizontalAnchor : 0.25F * this.height);
    this.verticalAnchor = (this.verticalAnchor > 0.0F? this.verticalAnchor : 0.25F * this.width);
  }

  /**
   * Distance the child travels to be fully out; unknown codes fall back to the height.
   */
  int getDragRange() {
    switch (this.dragDirection) {
      case 0:
      case 1:
        return this.width;
      case 2:
      case 3:
        return this.height;
    }
    return this.height;
  }

  public boolean dispatchTouchEvent(MotionEvent event)
  {
    int i = event.getActionMasked();
    // Reset here because onInterceptTouchEvent returns early while multiTouch is set and would
    // never see the end of the gesture.
    if ((i == MotionEvent.ACTION_UP) || (i == MotionEvent.ACTION_CANCEL))
      this.multiTouch = false;
    return super.dispatchTouchEvent(event);
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean intercept = false;
    if ((!isEnabled()) || (this.multiTouch)) {
      return intercept;
    }
    int i = event.getActionMasked();
    if (i == MotionEvent.ACTION_POINTER_DOWN)
    {
      this.multiTouch = true;
      return intercept;
    }
    try {
      if (this.childView == null) {
        if (getChildCount() > 1) {
          throw new IllegalStateException("SwipeBackLayout must contains only one direct child");
        }
        // The child and scroll target are cached on the first event and reused afterwards.
        this.childView = getChildAt(0);
        if ((this.scrollTarget == null) && (this.childView != null))
          if ((this.childView instanceof ViewGroup))
            findScrollTarget((ViewGroup)this.childView);
          else
            this.scrollTarget = this.childView;
      }
      boolean withinSlop = false;
      switch (i)
        {
        case MotionEvent.ACTION_DOWN:
          this.downX = event.getRawX();
          this.downY = event.getRawY();
          this.touchDown = true;
          break;
        case MotionEvent.ACTION_MOVE:
          // the drag direction is decided on the first move beyond the touch slop
          if (this.touchDown)
          {
            this.touchDown = false;
            float deltaX = Math.abs(event.getRawX() - this.downX);
            float deltaY = Math.abs(event.getRawY() - this.downY);
            // Still inside the slop: touchDown is restored so the next move tries again, and the
            // helper alone decides.
            if (Math.hypot(deltaX, deltaY) < this.touchSlop)
            {
              this.touchDown = true;
              withinSlop = true;
            }
            else if (deltaY > deltaX)
            {
              this.dragDirection = event.getRawY() > this.downY ? 2 : 3;
            }
            else
            {
              // Any mostly horizontal movement selects 0, whichever way it goes.
              this.dragDirection = 0;
            }
          }
          break;
        default:
          break;
      }

      if (withinSlop) {
        return this.dragHelper.shouldInterceptTouchEvent(event);
      }
      // A delegate can veto the drag; on a veto the helper is cancelled and the event is left to
      // the child.
      int k = this.dragDirection;
      if ((this.delegate == null) || (this.delegate.shouldIntercept(event, k)))
      {
        // vertical swipe in transparency mode is handled in onTouchEvent instead of the drag helper
        if ((this.transparencyEnabled) && (i == 2) && ((this.dragDirection == 2) || (this.dragDirection == 3)))
        {
          this.swiping = true;
          // Clears any shadow color drawn during an earlier drag.
          setBackgroundColor(0);
          this.dragHelper.cancel();
          return true;
        }
        return this.dragHelper.shouldInterceptTouchEvent(event);
      }
      this.dragHelper.cancel();
    }
    catch (Exception e)
    {
    }
    // Also reached when the block above throws, so an error just leaves the event to the child.
    return intercept;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if ((this.transparencyEnabled) && (this.swiping))
    {
      // Alpha fades linearly with vertical distance. Example: height 1000 and distance 200 give
      // 255 * (1 - 0.3) = 178; from two thirds of the height onward it is 0.
      int i = (int)(event.getRawY() - this.downY);
      int j = (int)(255.0F * Math.max(1.0F - 1.5F * Math.abs(i) / getHeight(), 0.0F));
      switch (event.getActionMasked())
      {
      default:
        break;
      case MotionEvent.ACTION_MOVE:
        if (this.delegate != null)
          this.delegate.onSwiping(i, j);
        break;
      case MotionEvent.ACTION_UP:
        this.swiping = false;
        if (this.delegate != null)
          this.delegate.onSwipeReleased(i, j);
        break;
      }
    }
    else
    {
      try
      {
        this.dragHelper.processTouchEvent(event);
      }
      catch (Exception e)
      {
      }
    }
    // Always consumes the event so the rest of the gesture keeps arriving here.
    return true;
  }
  /**
   * Drives the settle animation started by settleHorizontal or settleVertical, one frame per
   * invalidation.
   */
  public void computeScroll() {
    if (this.dragHelper.continueSettling(true))
      ViewCompat.postInvalidateOnAnimation(this);
  }

  public final boolean canScrollUp()
  {
    return ViewCompat.canScrollVertically(this.scrollTarget, -1);
  }

  public final boolean canScrollDown()
  {
    return ViewCompat.canScrollVertically(this.scrollTarget, 1);
  }

  final boolean canScrollLeft()
  {
    return ViewCompat.canScrollHorizontally(this.scrollTarget, -1);
  }

  final boolean canScrollRight()
  {
    return ViewCompat.canScrollHorizontally(this.scrollTarget, 1);
  }

  /**
   * Black at the given opacity; for example 0.75 gives alpha 191.
   */
  static int shadowColor(float fraction)
  {
    return Color.argb((int)(255.0F * fraction), 0, 0, 0);
  }

  /**
   * horizontalAnchor serves the vertical codes 2 and 3, and verticalAnchor serves the horizontal
   * ones.
   */
  float getFinishAnchor() {
	  switch (this.dragDirection) {
      case 0:
      case 1:
    	  return this.verticalAnchor;
      case 2:
      case 3:
    	  return this.horizontalAnchor;
	  }
	  return this.horizontalAnchor;
  }

  /**
   * Starts animating the captured child to the given x; computeScroll continues it each frame.
   */
  final void settleHorizontal(int left)
  {
    if (this.dragHelper.settleCapturedViewAt(left, 0))
      ViewCompat.postInvalidateOnAnimation(this);
  }

  final void settleVertical(int top)
  {
    if (this.dragHelper.settleCapturedViewAt(0, top))
      ViewCompat.postInvalidateOnAnimation(this);
  }

  public void setOnFinishListener(OnFinishListener listener)
  {
    this.finishListener = listener;
  }

  public static abstract interface OnFinishListener
  {
    public abstract void onFinish();
  }

  public static abstract interface SwipeBackDelegate
  {
    public abstract void onSwiping(int distance, int alpha);

    public abstract boolean shouldIntercept(MotionEvent event, int direction);

    public abstract void onSwipeReleased(int distance, int alpha);
  }

  @Retention(RetentionPolicy.SOURCE)
  public static @interface DragEdge
  {
  }

  /**
   * Connects ViewDragHelper to the layout: it limits movement to the chosen direction, turns
   * positions into dragOffset and shadow, and decides on release whether to dismiss.
   */
  final class DragCallback extends ViewDragHelper.Callback
  {
	private SwipeBackLayout layout;

	private DragCallback()
	{
		this.layout = SwipeBackLayout.this;
	}

	public final boolean tryCaptureView(View child, int pointerId)
	{
		// Only the cached single child can be captured, so nothing is captured before the first
		// intercept.
		return child == this.layout.childView;
	}

	public final int getViewVerticalDragRange(View child)
	{
		return this.layout.height ;
	}

	public final int getViewHorizontalDragRange(View child)
	{
		return this.layout.width ;
	}

	public final int clampViewPositionVertical(View child, int top, int dy)
	{
		// Direction 2 moves only when the content can't scroll up and the child goes down, staying
		// within paddingTop..height; for example, height 800 and top 900 give 800. Any other case
		// pins the child at 0.
		if ((this.layout.dragDirection == 2) && (!this.layout.canScrollUp()) && (top > 0))
			return Math.min(Math.max(top, this.layout.getPaddingTop()), this.layout.height );
		if ((this.layout.dragDirection == 3) && (!this.layout.canScrollDown()) && (top < 0))
			return Math.min(Math.max(top, -this.layout.height ), this.layout.getPaddingTop());
		return 0;
	}

	public final int clampViewPositionHorizontal(View child, int left, int dx)
	{
		// Mirrors the vertical rule on the x axis for directions 0 and 1, bounded by the width.
		if ((this.layout.dragDirection == 0) && (!this.layout.canScrollLeft()) && (left > 0))
			return Math.min(Math.max(left, this.layout.getPaddingLeft()), this.layout.width);
		if ((this.layout.dragDirection == 1) && (!this.layout.canScrollRight()) && (left < 0))
			return Math.min(Math.max(left, -this.layout.width), this.layout.getPaddingLeft());
		return 0;
	}

	public final void onViewDragStateChanged(int state)
	{
		// States are ViewDragHelper's: 0 idle, 1 dragging, 2 settling.
		if (state == this.layout.dragState) {
			return;
		}
		// dragged fully out and settled: finish the activity
		if (((this.layout.dragState == 1) || (this.layout.dragState == 2)) && (state == 0) && 
				(this.layout.dragOffset == this.layout.getDragRange())) {
			// A settle back to 0 leaves dragOffset below the range, so only a full dismissal gets
			// here; without a listener the context must be an Activity.
			if (this.layout.finishListener == null) {
				Activity activity = (Activity)this.layout.getContext();
				activity.findViewById(16908290).setVisibility(View.INVISIBLE);
				activity.finish();
				if ((activity instanceof BaseToastActivity))
					((BaseToastActivity)activity).superOverridePendingTransition(0, android.R.anim.fade_out);
				else
					activity.overridePendingTransition(0, android.R.anim.fade_out);
			} else {
				this.layout.finishListener.onFinish();
			}
		}
		// Recorded after the check so the next call compares against this state.
		this.layout.dragState = state;
	}

	public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
	{
		switch (this.layout.dragDirection)
			{
			case 0:
			case 1:
				// Horizontal drags draw no shadow; the background stays transparent.
				this.layout.dragOffset = Math.abs(left);
				this.layout.setBackgroundColor(0);
				break;
			case 2:
			case 3:
				this.layout.dragOffset = Math.abs(top);
				// The shadow fades as the child leaves. Example: height 800 and offset 200 give
				// fraction 0.75, alpha 191.
				if (this.layout.drawShadow)
					this.layout.setBackgroundColor(SwipeBackLayout.shadowColor(1.0F - (float) this.layout.dragOffset / this.layout.height));
			}
	}

	public final void onViewReleased(View releasedChild, float xvel, float yvel)
	{
		// There is nothing to settle when the child is already home or fully out.
		if ((this.layout.dragOffset == 0) || (this.layout.dragOffset == this.layout.getDragRange()))
			return;
		boolean flag = false;
		switch (this.layout.dragDirection)
			{
			case 1:
				// negate the velocity so the fling check below works for both directions
				xvel = -xvel;
			case 0:
				// A fling counts only when it is faster than 4000 px/s and mostly along the drag
				// axis; direction 0 also needs canScrollRight false and direction 1 needs
				// canScrollLeft false. Case 1 falls through here after negating the velocity.
				if ((Math.abs(xvel) > Math.abs(yvel)) && (xvel > 4000.0D)) {
					if (this.layout.dragDirection == 0) flag = !this.layout.canScrollRight(); else
						flag = !this.layout.canScrollLeft();
				}
				break;
			case 3:
				// Same fall-through as case 1 above, applied to the vertical codes.
				yvel = -yvel;
			case 2:
				if ((Math.abs(yvel) > Math.abs(xvel)) && (yvel > 4000.0D)) {
					if (this.layout.dragDirection == 2) flag = !this.layout.canScrollUp(); else
						flag = !this.layout.canScrollDown();
				}
				break;
			}
		// A slow release still dismisses once past the anchor. Example: height 800 and anchor 200,
		// released at 250, settles to 800 and then finishes; released at 150, it settles back to
		// 0.
		flag = ((flag) || (this.layout.dragOffset >= this.layout.getFinishAnchor()));
		switch (this.layout.dragDirection) {
		case 0:
			this.layout.settleHorizontal(flag ? this.layout.width : 0);
			break;
		case 1:
			this.layout.settleHorizontal(flag ? -this.layout.width : 0);
			break;
		case 2:
			this.layout.settleVertical(flag ? this.layout.height : 0);
			break;
		case 3:
			this.layout.settleVertical(flag ? -this.layout.height : 0);
		}
	}
  }
}
