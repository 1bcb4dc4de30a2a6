/*
 * Draws a sliding switch from a track drawable and a thumb drawable at the right edge of the view,
 * and lets the user tap or drag the thumb to change the checked state. thumbPosition, from 0 when
 * unchecked to the scroll range when checked, is the shared state: setChecked and onLayout snap it
 * to one end, dragging moves it, and onDraw offsets the thumb by it. onTouchEvent runs a small
 * state machine of idle, down, dragging and tap, and ends a drag by fling direction or the halfway
 * point, committing through applyChecked.
 */
package com.ss.android.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * A switch-like CompoundButton drawn from a track drawable and a thumb
 * drawable.
 */
public class SwitchBase extends CompoundButton {
    /**
     * Extra drawable state merged in while checked, so that state-list drawables show their
     * checked look.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    /**
     * Intrinsic width of the thumb, stored by onMeasure and used by hit testing, drawing and the
     * scroll range.
     */
    private int thumbWidth;

    private int switchMinWidth;
    private int switchPadding;

    // bounds of the switch inside this view
    private int switchLeft, switchTop, switchRight, switchBottom;
    private int switchWidth, switchHeight;

    /**
     * Thumb offset in pixels from the inner left edge of the track, kept within
     * 0..getThumbScrollRange().
     */
    private float thumbPosition;

    private int touchSlop, minFlingVelocity;

    /**
     * Last touch point; during a drag downX moves with each applied step, so each move adds only
     * the distance since the previous one.
     */
    private float downX, downY;

    private VelocityTracker velocityTracker;

    private int touchMode;
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;
    private static final int TOUCH_MODE_TAP = 3;

    /**
     * Scratch rect reused for the padding of whichever drawable was asked last; each use refills
     * it first.
     */
    private final Rect padding = new Rect();

    @SuppressLint("Recycle")
    public SwitchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One tracker serves every gesture; onTouchEvent adds each event to it, and it is cleared
        // when a gesture ends without a drag.
        velocityTracker = VelocityTracker.obtain();

        TypedArray array = context.obtainStyledAttributes(attrs,
                com.ss.android.common.R.styleable.MySwitch, defStyle, 0);

        thumbDrawable = array.getDrawable(com.ss.android.common.R.styleable.MySwitch_ms_thumb);
        trackDrawable = array.getDrawable(com.ss.android.common.R.styleable.MySwitch_ms_track);
        switchMinWidth = array.getDimensionPixelSize(
                com.ss.android.common.R.styleable.MySwitch_ms_switchMinWidth, 0);
        switchPadding = array.getDimensionPixelSize(
                com.ss.android.common.R.styleable.MySwitch_ms_switchPadding, 0);

        array.recycle();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        refreshDrawableState();
        // Applies the thumb position for the initial checked state; onLayout sets it again once
        // the sizes are known.
        setChecked(isChecked());
    }

    public SwitchBase(Context context) {
        this(context, null);
    }

    public SwitchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSwitchPadding(int pixels) {
        switchPadding = pixels;
        requestLayout();
    }

    public void setTrackDrawable(Drawable drawable) {
        trackDrawable = drawable;
        requestLayout();
    }

    public void setTrackResource(int resId) {
        setTrackDrawable(getContext().getResources().getDrawable(resId));
    }

    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        requestLayout();
    }

    public void setThumbResource(int resId) {
        setThumbDrawable(getContext().getResources().getDrawable(resId));
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The track sets the size: width is the larger of its intrinsic width and switchMinWidth,
        // height is its intrinsic height, and the measure specs are not consulted.
        final int trackWidth = trackDrawable.getIntrinsicWidth();
        final int trackHeight = trackDrawable.getIntrinsicHeight();
        final int thumbWidth = thumbDrawable.getIntrinsicWidth();

        switchWidth = Math.max(switchMinWidth, trackWidth);
        switchHeight = trackHeight;

        final int measuredWidth = switchWidth;
        final int measuredHeight = switchHeight;
        this.thumbWidth = thumbWidth;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Keeps parents such as scrolling containers from taking over the gesture once the
                // switch is touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                final float x = ev.getX();
                final float y = ev.getY();
                if (isEnabled()) {
                    thumbDrawable.getPadding(padding);
                    // enlarge the thumb's hit area by the touch slop
                    final int top = switchTop - touchSlop;
                    // The hit box is the thumb's current bounds, including its padding, widened by
                    // the touch slop on every side; a touch inside it may start a drag, and
                    // anywhere else only a tap.
                    final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
                    final int thumbRight = thumbLeft + thumbWidth + padding.left + padding.right
                            + touchSlop;
                    final int bottom = switchBottom + touchSlop;
                    if (x > thumbLeft &&
                            x < thumbRight &&
                            y > top &&
                            y < bottom) {
                        touchMode = TOUCH_MODE_DOWN;
                    } else {
                        touchMode = TOUCH_MODE_TAP;
                    }
                    downX = x;
                    downY = y;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case TOUCH_MODE_DOWN: {
                        final float x = ev.getX();
                        final float y = ev.getY();
                        // Movement beyond the touch slop on either axis turns a press on the thumb
                        // into a drag; a tap never becomes a drag.
                        if (Math.abs(x - downX) > touchSlop
                                || Math.abs(y - downY) > touchSlop) {
                            touchMode = TOUCH_MODE_DRAGGING;
                            downX = x;
                            downY = y;
                            return true;
                        }
                        break;
                    }
                    case TOUCH_MODE_DRAGGING: {
                        final float x = ev.getX();
                        // Adds the movement since the last step to the thumb; with a range of 50,
                        // a thumb at 40 moved 20 px right is clamped to 50.
                        final float dx = x - downX + thumbPosition;
                        float newPos = Math.max(0,
                                Math.min(dx,
                                        getThumbScrollRange()));
                        if (newPos != thumbPosition) {
                            thumbPosition = newPos;
                            downX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    touchMode = TOUCH_MODE_IDLE;
                    /*
                     * Up and not canceled, also checks the switch has not been
                     * disabled during the drag
                     */
                    boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

                    // Send a cancel event to the base class so that it drops
                    // its pressed state.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Lets the base class clear its pressed state without treating the release as
                    // a click.
                    super.onTouchEvent(cancel);
                    cancel.recycle();

                    if (commitChange) {
                        final float xVel;
                        // Units of 1000 give the velocity in pixels per second, to compare with
                        // the system's scaled minimum fling velocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        xVel = velocityTracker.getXVelocity();
                        final boolean newState;
                        // A fast enough fling picks the side it moves toward, with rightward
                        // meaning checked; a slow release picks the nearer half.
                        if (Math.abs(xVel) > minFlingVelocity) {
                            newState = xVel > 0;
                        } else {
                            newState = getTargetCheckedState();
                        }
                        applyChecked(newState);
                    } else {
                        // A cancelled drag, or one ended while disabled, re-applies the current
                        // state instead of committing a new one.
                        applyChecked(isChecked());
                    }
                    return true;
                } else if (touchMode == TOUCH_MODE_DOWN || touchMode == TOUCH_MODE_TAP) {
                    touchMode = TOUCH_MODE_IDLE;
                    velocityTracker.clear();
                    if (action == MotionEvent.ACTION_UP) {
                        // A tap anywhere, or a press on the thumb that never moved past the slop,
                        // toggles on release; a cancel only resets the mode.
                        toggle();
                    }
                    return true;
                } else {
                    touchMode = TOUCH_MODE_IDLE;
                    velocityTracker.clear();
                }
                break;
            }
        }

        // A gesture still in progress is claimed, so its move events keep arriving here.
        if (touchMode != TOUCH_MODE_IDLE) {
            return true;
        }

        return false;
    }

    /**
     * Hook through which drag releases commit their result; SwitchButton overrides it to pass
     * through its listener.
     */
    protected void applyChecked(boolean checked) {
        setChecked(checked);
    }

    private boolean getTargetCheckedState() {
        // Uses integer halving, so with a range of 50 a thumb at 25 or more counts as checked.
        return thumbPosition >= getThumbScrollRange() / 2;
    }

    private void setThumbPosition(boolean checked) {
        thumbPosition = checked ? getThumbScrollRange() : 0;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Reads isChecked() back instead of using the argument, so the thumb follows the state the
        // base class ended up with.
        setThumbPosition(isChecked());
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int width, int height) {
        super.onLayout(changed, left, top, width, height);
        setThumbPosition(isChecked());

        int switchLeft = 0;
        int switchTop = 0;
        int switchBottom = 0;
        int switchRight = 0;
        // Horizontally the switch always sits against the right padding; only the vertical gravity
        // picks top, centre or bottom, and any other value is treated as top.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchLeft = getWidth() - getPaddingRight() - switchWidth;
                switchRight = getWidth() - getPaddingRight();
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                switchLeft = getWidth() - getPaddingRight() - switchWidth;
                switchRight = getWidth() - getPaddingRight();
                // Centres the switch within the padded height: top padding 10, bottom padding 0,
                // height 50 and switch height 20 give 30 - 10 = 20.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - switchHeight
                        / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchLeft = getWidth() - getPaddingRight() - switchWidth;
                switchRight = getWidth() - getPaddingRight();
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int switchLeft = this.switchLeft;
        final int switchTop = this.switchTop;
        final int switchRight = this.switchRight;
        final int switchBottom = this.switchBottom;

        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);

        canvas.save();

        trackDrawable.getPadding(padding);

        final int switchInnerLeft = switchLeft + padding.left;
        final int switchInnerRight = switchRight - padding.right;
        final int switchInnerTop = switchTop;
        final int switchInnerBottom = switchBottom;
        // Clipping to the track's inner area keeps the thumb from drawing past the track's
        // horizontal padding.
        canvas.clipRect(switchInnerLeft, switchInnerTop, switchInnerRight, switchInnerBottom);

        thumbDrawable.getPadding(padding);
        final int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb drawable is widened by its own padding on both sides around the
        // thumbWidth-wide area that starts at thumbPos.
        final int thumbLeft = switchInnerLeft - padding.left + thumbPos;
        final int thumbRight = switchInnerLeft + thumbPos + thumbWidth + padding.right;

        thumbDrawable.setBounds(thumbLeft, switchInnerTop, thumbRight, switchInnerBottom);
        thumbDrawable.draw(canvas);

        canvas.restore();
    }

    @Override
    public int getCompoundPaddingLeft() {
        // Reserves the switch's width, plus switchPadding when there is text, so the base class
        // lays text out clear of it; the right side does the same.
        int padding = super.getCompoundPaddingLeft() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    @Override
    public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    private int getThumbScrollRange() {
        if (trackDrawable == null) {
            return 0;
        }
        trackDrawable.getPadding(padding);
        // Travel left for the thumb inside the track's padding: switch 100, thumb 40 and track
        // padding 5 on each side give 50.
        return switchWidth - thumbWidth - padding.left - padding.right;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested for the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final int[] state = getDrawableState();
        if (thumbDrawable != null) {
            thumbDrawable.setState(state);
        }
        if (trackDrawable != null) {
            trackDrawable.setState(state);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Counts the thumb and track as drawables owned by this view, alongside those the base
        // class already owns.
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }

}
