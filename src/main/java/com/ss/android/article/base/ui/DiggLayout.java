/*
 * A ViewGroup that shows one AnimationImageView icon as its only child plus a text string painted
 * directly on its canvas, either side by side or stacked. drawableLocation selects the
 * arrangement. The constructor reads the style attributes, adds the icon, measures it once at its
 * natural size and applies theme colors. setText caches the text's width and height, onMeasure
 * adds them to the icon size and padding, and onLayout places the icon and computes the
 * textX/textY baseline that onDraw uses. playAnimation marks the layout selected, plays the icon's
 * click animation and places an optional DiggAnimationView above the icon. applyTheme refreshes
 * the text color, background and icon resources; it runs after each state or color change.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.dialog.DialogFactory;

public class DiggLayout extends ViewGroup {
    /**
     * VERTICAL and HORIZONTAL are the values of type, which only picks the default text size and
     * drawable padding in the constructor.
     */
    private static final int VERTICAL = 1;

    private static final int HORIZONTAL = 2;

    // 样式
    // 1 图标 - 数字(垂直)
    // 2 图标 - 数字(水平)
    private int type = 2;

    /**
     * These values drive onLayout: childGravity places the icon and textGravity places the text
     * baseline. The default of childGravity is HORIZONTAL, which is 2 and so equals
     * CHILD_GRAVITY_CENTER.
     */
    private static final int CHILD_GRAVITY_NULL = 0x00;

    private static final int CHILD_GRAVITY_TOP = 0x01;

    private static final int CHILD_GRAVITY_CENTER = 0x02;

    private static final int CHILD_GRAVITY_BOTTOM = 0x03;

    private static final int CHILD_GRAVITY_CENTER_VERTICAL = 0x04;

    // 对齐方式
    // 1 头部对齐
    // 2 垂直居中对齐
    // 3 尾部对齐
    private int childGravity = HORIZONTAL;

    // 文字对齐位置
    private int textGravity;

    /**
     * In onMeasure and onLayout, 0 puts the icon left of the text, 1 right of it, 2 above it and 3
     * below it. Any other value gives a content size of 0 in onMeasure, and onLayout then places
     * nothing.
     */
    private int drawableLocation = 0;

    // 图标旁边文本大小
    private float textSize;

    // 图标旁边文本font尺寸
    private Paint.FontMetrics fontMetrics;

    // 图标旁边文本框
    private Paint textPaint;

    // 图标和文字间距
    private float drawablePadding;

    // 最小宽度
    private int minWidth;

    // 最小高度
    private int minHeight;

    // 文本
    private String text = "";

    // 文本宽度
    private float textWidth;

    // 文本高度
    private float textHeight;

    // 文本画笔位置x
    private float textX;

    // 文本画笔位置y
    private float textY;

    // 文本颜色
    private int textColor;

    // 点击状态文本颜色resid
    private int selectedTextColorRes;

    // 未点击状态文本颜色resid
    private int normalTextColorRes;

    // 图片锚
    public AnimationImageView animationView;

    /**
     * measuredWidth and measuredHeight are the bounds passed to the last onLayout call, and all
     * positions in onLayout are computed from them.
     */
    private int measuredWidth;

    private int measuredHeight;

    private Resources resources;

    /**
     * Filled from the default display in the constructor and used there to turn the sp and dp
     * defaults into pixels.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    // 状态 true点击， false未点击
    private boolean selected;

    public boolean nightMode;

    /**
     * backgroundResDay is the background resource from bgResDay (0 when unset); backgroundResId is
     * the same resource after AppHelpers.themedRes maps it for the theme.
     */
    private int backgroundResDay;

    private int backgroundResId;

    /**
     * Used once, to add the icon with wrap_content in both directions.
     */
    private ViewGroup.LayoutParams layoutParams;

    /**
     * 点赞动画
     */
    private DiggAnimationView diggAnimationView;

    public DiggLayout(Context context) {
        this(context, null);
    }

    public DiggLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiggLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        resources = context.getResources();

        // init display metrics
        WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmManager.getDefaultDisplay();
        // The display metrics must be filled before the defaults below are converted with them.
        display.getMetrics(displayMetrics);

        nightMode = DialogFactory.isNightMode();

        // 图片View
        animationView = new AnimationImageView(getContext());

        // 点赞效果需要显示在控件之外，这里需要对clip属性进行设置
        setClipToPadding(false);
        setClipChildren(false);
        setWillNotDraw(false); // 文本在onDraw()中绘制，需要确保onDraw()可以被调用

        // init default animation drawable
        animationView.setResources(R.drawable.digup_video_pressed, R.drawable.digup_video_normal, nightMode);

        // init paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Without attributes, type keeps its field default of 2, so only the horizontal defaults
        // of 12sp text and 4dp padding can apply in the else branch.
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiggLayout, defStyle, 0);

            // 样式
            type = typedArray.getInt(R.styleable.DiggLayout_type, HORIZONTAL);

            // Defaults per style; the dl_txtsize and dl_drawablePadding attributes read further
            // down override them. For a type other than 1 or 2 both stay 0 unless those attributes
            // are given.
            switch (type) {
                case VERTICAL:
                    textSize = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics);
                    drawablePadding = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
                    break;

                case HORIZONTAL:
                    textSize = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics);
                    // 图标与文本间距
                    drawablePadding = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
                    break;

                default:
                    break;
            }

            // 图标的位置
            childGravity = typedArray.getInt(R.styleable.DiggLayout_childGravity, HORIZONTAL);
            // 文本的位置
            textGravity = typedArray.getInt(R.styleable.DiggLayout_textGravity, CHILD_GRAVITY_CENTER);
            // 最小宽度
            minWidth = (int) typedArray.getDimension(R.styleable.DiggLayout_minimumWidth, 0);
            // 最小高度
            minHeight = (int) typedArray.getDimension(R.styleable.DiggLayout_minimumHeight, 0);

            // 0 means no background is applied by applyTheme.
            backgroundResDay = typedArray.getResourceId(R.styleable.DiggLayout_bgResDay, 0);

            drawableLocation = typedArray.getInt(R.styleable.DiggLayout_drawableLocation, 0);

            // The style default computed above serves as the fallback when the attribute is
            // absent.
            textSize = typedArray.getDimension(R.styleable.DiggLayout_dl_txtsize, textSize);

            drawablePadding = typedArray.getDimension(R.styleable.DiggLayout_dl_drawablePadding, drawablePadding);

            typedArray.recycle();
        } else {
            switch (type) {
                case VERTICAL:
                    textSize = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics);
                    drawablePadding = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
                    break;

                case HORIZONTAL:
                    textSize = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics);
                    // 图标与文本间距
                    drawablePadding = TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
                    break;

                default:
                    break;
            }
        }

        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon is measured here with UNSPECIFIED specs so its natural size is known. onMeasure
        // only reads getMeasuredWidth/Height and never measures the child again, so any later size
        // change has to come through setAnimationDrawables.
        addView(animationView, layoutParams);

        // measure the animation image with the measureSpecs set to unspecified
        animationView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // 设置画笔
        textPaint.setTextSize(textSize);
        // 获取画笔font尺寸
        fontMetrics = textPaint.getFontMetrics();

        // set default color
        selectedTextColorRes = R.color.ssxinzi4;
        // These are raw color resources; applyTheme maps the chosen one through
        // AppHelpers.themedRes before reading the color.
        normalTextColorRes = R.color.ssxinzi3;

        // apply theme
        applyTheme(nightMode);
    }

    /**
     * 设置可选颜色
     */
    public final void setTextColors(final int selectedTextColorRes, final int normalTextColorRes) {
        // applyTheme is called so the new colors show right away, for the current selected state
        // and theme.
        this.selectedTextColorRes = selectedTextColorRes;
        this.normalTextColorRes = normalTextColorRes;
        applyTheme(nightMode);
    }

    public void setDiggAnimationView(DiggAnimationView animationView) {
        // May stay null; playAnimation and applyTheme both check for that before using it.
        diggAnimationView = animationView;
    }

    /**
     * 设置文字通过resid
     */
    public void setText(int resId) {
        setText(resources.getString(resId));
    }

    public void setText(String txt) {
        // Empty or null text is ignored and the previous text is kept. textHeight comes only from
        // the font metrics, so it is the same for any string at a given text size.
        if (!TextUtils.isEmpty(txt)) {
            text = txt;
            // 获取宽度
            textWidth = textPaint.measureText(txt);
            // 获取高度
            textHeight = fontMetrics.descent - fontMetrics.ascent;
            // The cached width and height feed onMeasure, so a new layout pass is needed.
            requestLayout();
        }
    }

    public void setTextSize(float txtSize) {
        if (textPaint != null) {
            // Only the paint and fontMetrics change here. textWidth and textHeight keep their
            // values until the next setText call measures the text again.
            textPaint.setTextSize(txtSize);
            // 获取画笔font尺寸
            fontMetrics = textPaint.getFontMetrics();

            requestLayout();
        }
    }

    public void setDrawablePadding(float dp) {
        // Padding enters both onMeasure and onLayout, so it takes a full layout pass.
        drawablePadding = dp;
        requestLayout();
    }

    /**
     * 点击时调用
     */
    public final void playAnimation() {
        View parentView = animationView;

        // Runs only while the icon is not animating and the layout is not yet selected.
        // playAnimation therefore can only select; clearing the state goes through
        // setSelected(false).
        if (!animationView.animating && null != parentView && !selected) {
            // start diggAnimation animation
            animationView.playClickAnimation();

            if (null != diggAnimationView && !selected) {
                DiggAnimationView diggView = diggAnimationView;
                // 4dp and 2dp offsets, converted with the animation view's own display metrics.
                int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, diggView.displayMetrics);
                int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, diggView.displayMetrics);
                int[] location = new int[2];
                DimensUtils.getRelativeLocation(parentView, diggView, location);
                ViewGroup.LayoutParams lp = diggView.getLayoutParams();
                // Only MarginLayoutParams can be adjusted; with any other params the floating
                // animation is neither moved nor started.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    // 将点赞动画放到图标正上方
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                    int leftMargin = params.leftMargin;
                    // The offsets are added to the existing margins. Horizontally, the animation
                    // view's width is centred on the icon and nudged 4dp right. Example with
                    // location[0] 100, icon width 40, animation width 60 and offsetX 4: the margin
                    // grows by 4 + (-100 + (40 - 60) / 2) = -106.
                    params.leftMargin = offsetX + (-location[0] + (parentView.getWidth() - DiggAnimationView.measuredWidth) / 2) + leftMargin;
                    int topMargin = params.topMargin;
                    // Vertically, the animation is raised by its own measured height plus 2dp,
                    // then moved down by the icon's top padding.
                    int offsetTop = -location[1] - DiggAnimationView.measuredHeight - offsetY;
                    params.topMargin = parentView.getPaddingTop() + offsetTop + topMargin;
                    diggView.setLayoutParams(params);
                    diggView.startAnimation(diggView.scaleInAnimation);
                }
            }

            // The guard above requires !selected, so this always sets selected to true before the
            // theme is re-applied with the selected text color.
            selected = !selected;
            applyTheme(nightMode);
        }
    }

    /**
     * set selected
     */
    @Override
    public void setSelected(boolean isSelected) {
        // The superclass is not called, so the View's own selected flag is left unchanged; only
        // this class's flag and the icon's state are updated.
        selected = isSelected;
        animationView.setSelected(isSelected);
        applyTheme(nightMode);
    }

    /**
     * 更新动画drawablses
     */
    public final void setAnimationDrawables(int selectedResId, int normalresId, final boolean isTheme) {
        // check animate image
        if (null == animationView) {
            return;
        }

        // set new resources list
        animationView.setResources(selectedResId, normalresId, isTheme);
        // New drawables may differ in size, and onMeasure reads the icon's measured size without
        // measuring it, so it is measured again here before the layout request.
        animationView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        requestLayout();
    }

    /**
     * Maps the selected-state color and the day background through AppHelpers.themedRes for the
     * current theme. A background is applied only if bgResDay was set, which means a value above
     * 0.
     */
    public final void applyTheme(final boolean isTheme) {
        nightMode = isTheme;
        // The resource chosen by the selected state is mapped for the theme first; textColor holds
        // that mapped resource id, not a color value.
        textColor = AppHelpers.themedRes(selected ? selectedTextColorRes : normalTextColorRes);
        textPaint.setColor(resources.getColor(textColor));

        if (backgroundResDay > 0) {
            backgroundResId = AppHelpers.themedRes(backgroundResDay);

            if (backgroundResId == backgroundResDay) {
                setBackgroundDrawable(getResources().getDrawable(backgroundResId));
            } else {
                setBackgroundResource(backgroundResId);
            }
        }

        // The icon and the optional floating animation reload their drawables for the theme.
        animationView.reloadResources(isTheme);

        // 点赞动画
        if (null != diggAnimationView) {
            diggAnimationView.updateDrawable();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // The content size is computed from cached values. Example with no padding, a 24x24 icon,
        // text 30 wide and 4 padding: side by side gives a width of 58 and a height of max(24,
        // textHeight). Stacked gives a width of max(24, 30) and a height of 24 + 4 + textHeight.
        switch (drawableLocation) {
            case 0:
            case 1: {
                width = (int) ((double) (getPaddingLeft() + getPaddingRight() + animationView.getMeasuredWidth() + textWidth + drawablePadding));
                height = (int) ((double) (Math.max(animationView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), textHeight)));
                break;
            }
            case 2:
            case 3:
                width = (int) ((double) (getPaddingLeft() + getPaddingRight() + Math.max(animationView.getMeasuredWidth(), textWidth)));
                height = (int) ((double) (getPaddingBottom() + getPaddingTop() + drawablePadding + textHeight + animationView.getMeasuredHeight()));
                break;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            height = Math.max(height, minHeight);
            height = Math.max(height, heightSpecSize);
        } else {
            // Be whatever you want
            height = Math.max(height, minHeight);
        }

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            width = Math.max(width, minWidth);
            width = Math.max(width, widthSpecSize);
        } else {
            // Be whatever you want
            width = Math.max(width, minWidth);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;
        // Stored so the later positioning and the text coordinates use the size actually given by
        // the parent.
        measuredHeight = b - t;
        measuredWidth = r - l;

        if (drawableLocation == 0) {
            top = 0;
            left = getPaddingLeft();

            // CHILD_GRAVITY_NULL keeps top at 0, ignoring padding. CHILD_GRAVITY_CENTER_VERTICAL
            // also centres the whole icon-and-text group horizontally, while the other cases start
            // the icon at the left padding.
            switch (childGravity) {
                case CHILD_GRAVITY_NULL:
                    break;
                case CHILD_GRAVITY_TOP:
                    top = getPaddingTop();
                    break;
                case CHILD_GRAVITY_CENTER:
                    int paddingTop = getPaddingTop();
                    int paddingBottom = getPaddingBottom();
                    // Example: height 48, no padding, icon 24 tall gives top = 0 + (48 - 0 - 0 -
                    // 24) / 2 = 12.
                    top = paddingTop + (measuredHeight - paddingBottom - paddingTop - animationView.getMeasuredHeight()) / 2;
                    break;
                case CHILD_GRAVITY_BOTTOM:
                    top = measuredHeight - getPaddingBottom() - animationView.getMeasuredHeight();
                    break;
                case CHILD_GRAVITY_CENTER_VERTICAL:
                    // d is the width of icon, gap and text together. Example: width 100, d 58, no
                    // padding gives left = (100 - 58) / 2 = 21.
                    int d = (int) (animationView.getMeasuredWidth() + drawablePadding + textWidth);
                    left = getPaddingLeft() + (measuredWidth - getPaddingLeft() - getPaddingRight() - d) / 2;
                    int paddingTop2 = getPaddingTop();
                    int paddingBottom2 = getPaddingBottom();
                    top = paddingTop2 + (measuredHeight - paddingBottom2 - paddingTop2 - animationView.getMeasuredHeight()) / 2;
                    break;
            }

            animationView.layout(left, top, animationView.getMeasuredWidth() + left, animationView.getMeasuredHeight() + top);

            switch (textGravity) {
                case CHILD_GRAVITY_CENTER:
                    // The baseline is placed so the text's middle lines up with the icon's middle,
                    // plus 2 pixels. Example: top 12, icon 24, ascent -11, descent 3 gives 12 + 12
                    // + 4 + 2 = 30.
                    textY = top + animationView.getMeasuredHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2 + 2;
                    break;
                case CHILD_GRAVITY_BOTTOM:
                    // The 6 or 4 is subtracted as pixels from the icon's bottom, chosen by whether
                    // DimensUtils.getScreenResolution returns at least 480.
                    int resolution = DimensUtils.getScreenResolution(getContext());
                    int dp = resolution >= 480 ? 6 : 4;
                    textY = top + animationView.getMeasuredHeight() - dp;
                    break;
                case CHILD_GRAVITY_NULL:
                default:
                    textY = top + animationView.getMeasuredHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2 + 2;
                    break;
            }
            // The text starts right after the icon and the gap, whatever gravity was applied.
            textX = left + animationView.getMeasuredWidth() + drawablePadding;
        } else if (drawableLocation == 2 || drawableLocation == 3) {
            switch (childGravity) {
                case CHILD_GRAVITY_TOP:
                    top = getPaddingTop();
                    break;
                case CHILD_GRAVITY_CENTER:
                case CHILD_GRAVITY_CENTER_VERTICAL:
                    // The stack of text, gap and icon is centred in the full height, without
                    // padding. Example: height 80, text 14, gap 4, icon 24 gives top = (80 - 14 -
                    // 4 - 24) / 2 = 19; CHILD_GRAVITY_NULL leaves top at 0.
                    top = (measuredHeight - (int) textHeight - (int)drawablePadding - animationView.getMeasuredHeight()) / 2;
                    break;
                case CHILD_GRAVITY_BOTTOM:
                    top = measuredHeight - getPaddingBottom() - (int) textHeight - (int)drawablePadding - animationView.getMeasuredHeight();
                    break;
            }
            // Icon and text are each centred horizontally in the full width; padding is not taken
            // into account.
            left = (measuredWidth - animationView.getMeasuredWidth()) / 2;
            textX = (measuredWidth - textWidth) / 2;
            if (drawableLocation == 2) {
                animationView.layout(left, top, animationView.getMeasuredWidth() + left, animationView.getMeasuredHeight() + top);
                // Subtracting the negative ascent puts the top of the text at the line just below
                // the icon and the gap.
                textY = top + drawablePadding + animationView.getMeasuredHeight() - fontMetrics.ascent;
            } else if (drawableLocation == 3) {
                textY = top - fontMetrics.ascent;
                // The text occupies the top of the stack, so the icon is moved down past the text
                // height and the gap before it is laid out.
                top = top + (int) textHeight + (int) drawablePadding;
                animationView.layout(left, top, animationView.getMeasuredWidth() + left, animationView.getMeasuredHeight() + top);
            }
        } else if (drawableLocation == 1) {
            // textX centres the text, gap and icon as one group; the icon then follows the text.
            // Example: width 100, text 30, gap 4, icon 24 gives textX 21 and icon left 55.
            textX = (measuredWidth - textWidth - drawablePadding - animationView.getMeasuredWidth()) / 2;
            int max = Math.max((int) textHeight, animationView.getMeasuredHeight());
            switch (childGravity) {
                case CHILD_GRAVITY_NULL:
                    break;
                case CHILD_GRAVITY_TOP:
                    top = getPaddingTop();
                    break;
                case CHILD_GRAVITY_CENTER_VERTICAL:
                case CHILD_GRAVITY_CENTER:
                    top = (measuredHeight - max) / 2;
                    break;
                case CHILD_GRAVITY_BOTTOM:
                    top = measuredHeight - getPaddingBottom() - max;
                    break;
            }
            left = (int) (textX + textWidth + drawablePadding);
            // max is the taller of text and icon, and both are centred vertically within a row of
            // that height.
            int iconTop = top + (max - animationView.getMeasuredHeight()) / 2;
            animationView.layout(left, iconTop, animationView.getMeasuredWidth() + left, animationView.getMeasuredHeight() + iconTop);
            textY = (max - textHeight) / 2 + top - fontMetrics.ascent;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the text is painted here; the icon is a child view and is drawn by the ViewGroup
        // itself.
        if (!TextUtils.isEmpty(text)) {
            // draw text
            canvas.drawText(text, textX, textY, textPaint);
        }
    }
}
