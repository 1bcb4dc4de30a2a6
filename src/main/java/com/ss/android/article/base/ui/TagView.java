/*
 * Draws a small rounded badge with centred text and sizes itself from that text rather than from
 * its layout params. setNumber and setDrawText change the text. updateLayout then picks a fixed dp
 * width from the first character and the length, requestLayout remeasures, and refreshColors
 * repaints. tagType selects the colour set, and type -1 also draws a border ring in borderColor
 * around the fill. onMeasure reports the badge size plus borderWidth on each side.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.common.R;

/**
 * Tag Label
 * Tag的宽高是根据显示的数字/文字计算出来的
 */
public class TagView extends View {
    // tag 类型
    private int tagType;

    // tag的绘制文字
    private String text = "";
    // tag的高度
    private float tagHeight = 0;
    // tag的宽度
    private float tagWidth = 0;
    /**
     * Half of tagHeight, so the short ends are semicircles.
     */
    private float radius = 0;
    // 一位数字宽度default = 14
    private float oneDigitWidth = 0;
    // 两位数字宽度default = 20
    private float twoDigitWidth = 0;
    // 三位字符宽度default = 24
    private float threeDigitWidth = 0;
    // 三位非数字字符宽度default = 30
    private float wideTextWidth = 0;
    /**
     * Centre point for the text, set in updateLayout; x works as the centre because the paint
     * aligns text to CENTER.
     */
    private float textX = 0;
    private float textY = 0;

    // 背景色资源ID
    private int bgColorRes = R.color.ssxinmian7;
    // 文字颜色资源ID
    private int textColorRes = R.color.ssxinzi7;
    // 带边框tag的文字颜色资源ID
    private int specialTextColorRes = R.color.ssxinzi12;
    // 边框颜色资源ID
    private int borderColorRes = R.color.ssxinmian20;
    // 文字大小
    private float textSize;
    // 自定义背景色
    private int customBgColor = Integer.MIN_VALUE;
    // 背景色
    private int bgColor = 0;
    // 文字色
    private int textColor = 0;
    // 描边色
    private int borderColor;
    // 描边宽度
    private int borderWidth;
    private Resources resources;
    // 背景画笔
    private Paint bgPaint;
    // 文字画笔
    private Paint textPaint;
    // 绘制背景的RectF
    private RectF bgRect;
    // 描边矩形
    private RectF borderRect = new RectF();

    private static final int TAG_TYPE_DAYS_OR_UPDATE = 3;
    private static final int TAG_TYPE_ICON = 4;
    private static final int TAG_TYPE_BORDER = -1;// 带边框的TAG

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        DisplayMetrics metrics = new DisplayMetrics();
        bgPaint = new Paint();
        textPaint = new Paint();
        bgPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Converts 10 sp and 14, 20, 24 and 30 dp to pixels; at density 3 the widths are 42, 60,
        // 72 and 90 px.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, metrics);
        oneDigitWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
        twoDigitWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        threeDigitWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, metrics);
        wideTextWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

        // Resolves the default type's colours; borderWidth is still 0 at this point.
        setTagType(TAG_TYPE_DAYS_OR_UPDATE);
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        // 描边宽度
        textPaint.setStrokeWidth(4f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // text is still empty here, so updateLayout returns at once and the view measures 0 by 0
        // until a text is set.
        updateLayout();
    }

    /**
     * 设置tag的样式类型
     *
     * @param type tag的类型，3、4 或 -1（带边框）
     */
    public void setTagType(int type) {
        // Only 3, 4 and -1 are accepted; any other value is ignored and keeps the previous type
        // and colours.
        boolean setColorType = false;
        switch (type) {
            case TAG_TYPE_DAYS_OR_UPDATE:
            case TAG_TYPE_ICON:
                setColorType = true;
                break;
            case TAG_TYPE_BORDER:
                setColorType = true;
                break;
        }
        if (setColorType) {
            tagType = type;
            // 设置颜色
            switch (tagType) {
                case TAG_TYPE_DAYS_OR_UPDATE:
                    bgColor =
                            customBgColor == Integer.MIN_VALUE ? resources
                                    .getColor(bgColorRes) : customBgColor;
                    textColor = resources.getColor(textColorRes);
                    break;
                case TAG_TYPE_ICON:
                    bgColor =
                            customBgColor == Integer.MIN_VALUE ? resources
                                    .getColor(R.color.ssxinmian4) : customBgColor;
                    textColor = resources.getColor(R.color.ssxinzi4);
                    break;
                case TAG_TYPE_BORDER:
                    bgColor =
                            customBgColor == Integer.MIN_VALUE ? resources
                                    .getColor(bgColorRes) : customBgColor;
                    textColor = resources.getColor(specialTextColorRes);
                    borderColor = resources.getColor(borderColorRes);
                    // borderWidth is assigned only in this branch. The rectangles are rebuilt only
                    // in updateLayout, so a type set after the text takes its new size only when
                    // the text is set again.
                    borderWidth = (int) DimensUtils.dipToPx(getContext(), 1.0f);
                    break;
            }
            bgPaint.setColor(bgColor);
            textPaint.setColor(textColor);
        }
    }

    public void setNumber(int number) {
        // Clamps the number to a display string: 0 or less gives "0", 1 to 99 gives the digits,
        // and 100 or more gives "99+". E.g. 7 is 14 dp wide, 42 is 20 dp wide, and 250 becomes
        // "99+" at 24 dp.
        if (number <= 0) {
            text = "0";
        } else if (number > 0 && number < 100) {
            text = String.valueOf(number);
        } else if (number >= 100) {
            text = "99+";
        }
        updateLayout();
        requestLayout();
        refreshColors();
    }

    public void setDrawText(String text) {
        // 只允许出现 3 个字符
        if (text == null || text.length() != 3) {
            return;
        }
        this.text = text;
        updateLayout();
        requestLayout();
        refreshColors();
    }

    /**
     * 每次修改tag文本或者矫正tag尺寸时需要刷新
     */
    private void updateLayout() {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // 首字符是否为数字
        boolean onlyNum = Character.isDigit(text.charAt(0));
        int number_length = text.length();
        if (onlyNum) {
            switch (number_length) {
                case 1:
                    tagWidth = oneDigitWidth;
                    break;
                case 2:
                    tagWidth = twoDigitWidth;
                    break;
                default:
                    tagWidth = threeDigitWidth;
                    break;
            }
        } else {
            if (number_length == 3) {
                tagWidth = wideTextWidth;
            } else {
                tagWidth = 0.0f;
            }
        }
        // Height always equals the one-digit width, so a one-digit badge is a 14 dp circle.
        tagHeight = oneDigitWidth;
        radius = tagHeight / 2.0f;
        // Offset by borderWidth on every side, leaving room for the ring.
        bgRect = new RectF(borderWidth, borderWidth, tagWidth + borderWidth, tagHeight
                + borderWidth);
        if (tagType == TAG_TYPE_BORDER) {
            borderRect.set(bgRect);
            // A negative inset grows the rectangle by borderWidth on each side, so the ring fills
            // the whole view.
            borderRect.inset(-borderWidth, -borderWidth);
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textX = (tagWidth + borderWidth * 2) / 2.0f;
        // Baseline that centres the glyphs vertically; ascent is negative. E.g. height 42, no
        // border, ascent -28 and descent 7 give 21 + 10.5 = 31.5.
        textY = (tagHeight + borderWidth * 2) / 2.0f - (metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (tagWidth < 0 || tagHeight < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Ignores the parent's specs; e.g. a 24 dp tag with a 1 dp border measures 26 dp wide.
            setMeasuredDimension((int) tagWidth + borderWidth * 2, (int) tagHeight + borderWidth * 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text nothing is drawn, not even the background.
        if (AppHelpers.isEmpty(text)) {
            return;
        }
        if (tagType == TAG_TYPE_BORDER) {
            // The ring is drawn first and the fill over it; bgPaint's colour is swapped and
            // restored so the fill keeps bgColor. Using radius plus borderWidth keeps the outer
            // corners concentric.
            bgPaint.setColor(borderColor);
            canvas.drawRoundRect(borderRect, radius + borderWidth, radius + borderWidth, bgPaint);
            bgPaint.setColor(bgColor);
        }
        canvas.drawRoundRect(bgRect, radius, radius, bgPaint);
        canvas.drawText(text, textX, textY, textPaint);
    }

    /**
     * 刷新tag颜色
     */
    public final void refreshColors() {
        // Re-reads the colours from resources; unlike setTagType, it also refreshes borderColor
        // for every type and invalidates to redraw.
        switch (tagType) {
            case TAG_TYPE_DAYS_OR_UPDATE:
                bgColor =
                        customBgColor == Integer.MIN_VALUE ? resources.getColor(bgColorRes) : customBgColor;
                textColor = resources.getColor(textColorRes);
                break;
            case TAG_TYPE_ICON:
                bgColor =
                        customBgColor == Integer.MIN_VALUE ? resources.getColor(R.color.ssxinmian4) : customBgColor;
                textColor = resources.getColor(R.color.ssxinzi4);
                break;
            case TAG_TYPE_BORDER:
                bgColor =
                        customBgColor == Integer.MIN_VALUE ? resources.getColor(bgColorRes) : customBgColor;
                textColor = resources.getColor(specialTextColorRes);
                break;
        }
        borderColor = resources.getColor(borderColorRes);
        bgPaint.setColor(bgColor);
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * 宽度 + 2边框宽度
     */
    public float getTagWidth() {
        return tagWidth + borderWidth * 2;
    }

    /**
     * 高度 + 2边框宽度
     */
    public float getTagHeight() {
        return tagHeight + borderWidth * 2;
    }

    /**
     * Only stored here; it applies at the next setTagType or refreshColors, which setNumber and
     * setDrawText call.
     */
    public void setCustomBgColor(int color) {
        customBgColor = color;
    }
}
