/*
 * Draws plain text across several lines, with a suffix string that has its own paint, drawn only
 * when the text is cut short at maxLines. onMeasure stores the available width and then calls
 * getLineCount. getLineCount splits the text against that width and caches the line list and the
 * truncated and suffixOnLastLine flags. onMeasure turns the count into an exact height, and onDraw
 * reads the same cached state to place each line and the suffix. drawSuffixBackground builds the
 * suffix hit rectangle, and onTouchEvent uses it to toggle the pressed highlight, so the suffix is
 * pressable only after a draw with a background paint set.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DisplayUtils;
import com.ss.android.article.base.R;

import java.util.ArrayList;

/**
 * support: multiline text, support suffix with different text style,  support set clickable attention: setText func,
 * not support styled text span
 * 
 */
public class MultiStyleTextView extends View {

    /**
     * Null or empty text skips line breaking, keeps the incoming height spec and draws nothing.
     */
    private String text;
    
    private Paint contentPaint;
    private Paint suffixPaint;
    private Paint.FontMetrics contentFontMetrics;
    private Paint.FontMetrics suffixFontMetrics;
    private float contentLineHeight;
    private float suffixLineHeight;
    
    private Resources resources;
    private DisplayMetrics displayMetrics;
    
    private Paint suffixPressedBgPaint;
    private Rect suffixPressedBgRect;

    private Rect touchRect;

    /**
     * Shown only when the text was truncated; setText resets it to the default suffix.
     */
    private String suffixText = "全文";

    /**
     * Filled only by the multi-line branch of getLineCount; the single-line branches leave it
     * untouched, so onDraw reads it only when truncated or when more than one line was counted.
     */
    private ArrayList<String> lines;

    /**
     * Reused only while positive and needsRecalculation is false, so a count of zero is always
     * recomputed.
     */
    private int cachedLineCount = -1;
    /**
     * Set by new text, a new maxLines or a changed width; cleared at the start of a real recount
     * in getLineCount.
     */
    private boolean needsRecalculation = false;
    /**
     * Width of the latest onMeasure; getLineCount breaks the text against this width.
     */
    private int lastMeasuredWidth;
    /**
     * Set when the text hits maxLines; it gates both suffix drawing and the extra suffix row in
     * onMeasure.
     */
    private boolean truncated = false;
    /**
     * True when the suffix does not fit beside the last line and needs its own row below it.
     */
    private boolean suffixOnLastLine = false;

    /**
     * Added both above and below the text in the measured height, and used as the top offset of
     * the first baseline.
     */
    private int multiLineVerticalPadding;

    private int lineSpacing;
    private int suffixPadding;

    private boolean alignRight = false;

    private boolean pressed = false;
    
    private int maxLines = Integer.MAX_VALUE;

    public MultiStyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public MultiStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MultiStyleTextView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Both paints start at 17sp; each line height is descent minus ascent, e.g. ascent -16 and
     * descent 4 give 20px.
     */
    private void initPaints() {
        setClickable(true);
        // set lineSpacing around 4dp
        resources = getResources();
        displayMetrics = resources.getDisplayMetrics();
        // 4dp becomes 8px at density 2; the cast drops any fraction.
        lineSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        
        int contentColor = resources.getColor(R.color.ssxinzi1);
        int suffixColor = resources.getColor(R.color.ssxinzi5);
        float contentSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, displayMetrics);
        float suffixSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, displayMetrics);
        
        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setTextAlign(Paint.Align.LEFT);
        contentPaint.setColor(contentColor);
        contentPaint.setTextSize(contentSize);

        suffixPaint = new Paint();
        suffixPaint.setAntiAlias(true);
        suffixPaint.setTextAlign(Paint.Align.LEFT);
        suffixPaint.setColor(suffixColor);
        suffixPaint.setTextSize(suffixSize);

        contentFontMetrics = contentPaint.getFontMetrics();
        suffixFontMetrics = suffixPaint.getFontMetrics();

        contentLineHeight = contentFontMetrics.descent - contentFontMetrics.ascent;
        suffixLineHeight = suffixFontMetrics.descent - suffixFontMetrics.ascent;
        
        lines = new ArrayList<String>();
    }

    /**
     * Non-positive values are ignored. It also resets suffixPadding to 0, so setPadding has to be
     * called after this to keep a gap.
     */
    public void setMaxLines(int maxlines) {
        if (maxlines > 0) {
            this.maxLines = maxlines;
            this.suffixPadding = 0;
            this.needsRecalculation = true;
            this.truncated = false;
            this.invalidate();
            this.requestLayout();
        }
    }
    
    /**
     * resColor is a color resource id. Until this creates the paint, drawSuffixBackground returns
     * early, no touch rectangle exists and the suffix never shows as pressed.
     */
    public void setSuffixPressedBgColor(int resColor) {
        try {
            int color = resources.getColor(resColor);
            if (suffixPressedBgPaint == null) {
                suffixPressedBgPaint = new Paint();
                suffixPressedBgPaint.setAntiAlias(true);
            }
            suffixPressedBgPaint.setColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * padding between content text and suffix
     * 
     * @param padding
     */
    public void setPadding(int padding) {
        this.suffixPadding = padding;
    }

    /**
     * whether align right of TextView
     * 
     * @param isAlignRight
     */
    public void setAlignRight(boolean isAlignRight) {
        this.alignRight = isAlignRight;
    }
    
    /**
     * text size, unit: dp
     * 
     * @param size
     */
    public void setContentTextSize(float size) {
        // The cast truncates the pixel size, e.g. 15dp at density 1.5 gives 22.5, stored as 22.
        // This neither marks lines for recount nor requests layout, so call it before setText.
        float textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, displayMetrics);
        contentPaint.setTextSize(textSize);
        
        contentFontMetrics = contentPaint.getFontMetrics();
        contentLineHeight = contentFontMetrics.descent - contentFontMetrics.ascent;
    }

    /**
     * set color of text
     * 
     * @param color
     */
    public void setContentTextColor(int color) {
        contentPaint.setColor(color);
    }

    /**
     * set color of suffix
     * 
     * @param color
     */
    public void setSuffixTextColor(int color) {
        suffixPaint.setColor(color);
    }

    /**
     * set typeface of text
     * 
     * @param typeface
     */
    public void setContentTypeface(Typeface typeface) {
        contentPaint.setTypeface(typeface);
    }

    /**
     * set font size of suffix unit: dp
     * 
     * @param size
     */
    public void setSuffixTextSize(float size) {
        // Same truncation as the content size; suffix width and height only take effect at the
        // next recount.
        float textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, displayMetrics);
        suffixPaint.setTextSize(textSize);
        
        suffixFontMetrics = suffixPaint.getFontMetrics();
        suffixLineHeight = suffixFontMetrics.descent - suffixFontMetrics.ascent;
    }

    public void setMultiLineVerticalPadding(int multiLineVerticalPadding) {
        this.multiLineVerticalPadding = multiLineVerticalPadding;
    }

    public String getText() {
        return AppHelpers.isEmpty(text) ? "" : text;
    }

    public void setLineSpacing(int lineSpacitng) {
        this.lineSpacing = lineSpacitng;
    }

    /**
     * The view counts as pressed while the pointer is inside touchRect, and an up or cancel clears
     * it. It redraws only on a change and always returns false, so the event is not consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int touchX = (int) event.getX();
        final int touchY = (int) event.getY();
        
        boolean pressedWhenTouch = touchRect != null && touchRect.contains(touchX, touchY);
        
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedWhenTouch = false;
                break;
        }
        
        if (pressed != pressedWhenTouch) {
            pressed = pressedWhenTouch;
            invalidate();
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fall back to the last width when the given width exceeds the screen width
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // getScreenWidth is the shorter screen side; a wider spec falls back to the earlier width
        // once one exists.
        if (measuredWidth > getScreenWidth() 
            && lastMeasuredWidth > 0) {
            measuredWidth = lastMeasuredWidth;
        }
        
        // A new width splits the lines again, so the height below follows it.
        if (measuredWidth != lastMeasuredWidth) {
            needsRecalculation = true;
        }
        lastMeasuredWidth = measuredWidth;
        if (!TextUtils.isEmpty(text)) {
            int lineCount = getLineCount();
            int testHeight = 0;
            // Example: 3 lines, line height 20, spacing 8, padding 0, suffix height 20. A suffix
            // on its own row gives 60+24+20 = 104px; a suffix beside the last line gives 60+16 =
            // 76px. Adding 0.999 rounds the fraction up.
            if (suffixOnLastLine && truncated) {
                // draw suffix on a new line
                float contentHeight = lineCount * contentLineHeight + (2 * multiLineVerticalPadding);
                testHeight = (int) (contentHeight + lineCount * lineSpacing + suffixLineHeight + 0.999f);
            } else {
                // draw suffix on last line
                float contentHeight = lineCount * contentLineHeight + (2 * multiLineVerticalPadding);
                testHeight = (int) (contentHeight + (lineCount - 1) * lineSpacing + 0.999f);
            }
            // The height is always forced to EXACTLY when there is text, so the parent's height
            // spec is ignored; empty text passes the original spec through.
            int finalMeasuredHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(testHeight, 0), MeasureSpec.EXACTLY);
            heightMeasureSpec = finalMeasuredHeightSpec;
        }
        
        int widthMeasureSpecFinal = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpecFinal, heightMeasureSpec);
    }

    public void setText(String text) {
        setTextWithSuffix(text, "全文");
    }

    /**
     * Resets truncation and the cached suffix rectangle, so the next layout recounts the lines and
     * the next draw rebuilds the hit area.
     */
    public final void setTextWithSuffix(String text, String suffix) {
        this.text = text;
        this.suffixText = suffix;
        this.needsRecalculation = true;
        this.suffixPressedBgRect = null;
        this.truncated = false;
        
        if (maxLines <= 0) {
            setMaxLines(maxLines);
        }
        
        // With no suffix there is nothing to separate, so no gap is reserved.
        if (TextUtils.isEmpty(suffix)) {
            suffixPadding = 0;
        }
        this.invalidate();
        requestLayout();
    }

    private void ensureNonNullText() {
        text = text == null ? "" : text;
        suffixText = suffixText == null ? "" : suffixText;
    }
    
    /**
     * Returns the smaller of the two screen dimensions, so the result does not depend on
     * orientation.
     */
    public int getScreenWidth() {
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int screenHeight = DisplayUtils.getScreenHeight(getContext());
        return screenWidth >= screenHeight ? screenHeight : screenWidth;
    }
    
    /**
     * Three cases, e.g. with a width of 300, a suffix of 40 and a gap of 10: text of 200 fits on
     * one line with the suffix beside it (250 ≤ 300); text of 280 fits alone but not with the
     * suffix (330 > 300), so the suffix goes below; text of 600 is broken into lines.
     */
    private int getLineCount() {
        int lineCount = 0;
        if (TextUtils.isEmpty(text)) {
            return lineCount;
        } else if (cachedLineCount > 0 && !needsRecalculation) {
            return cachedLineCount;
        }
        
        needsRecalculation = false;
        ensureNonNullText();
        
        final int contentWidth = this.lastMeasuredWidth;
        // No measure pass has stored a width yet, so it returns 0 lines.
        if (contentWidth == 0) {
            //width == 0, means still do not layout, just return.
            return lineCount;
        }
        
        final int contentTextWidth = (int) (contentPaint.measureText(text) + 0.999f);
        final int suffixWidth = (int) (suffixPaint.measureText(suffixText) + 0.999f);

        final int lastMeasuredWidth = this.lastMeasuredWidth;
        if (contentTextWidth + suffixWidth + suffixPadding <= contentWidth) {
            // one line, sufffix on same line
            lineCount = 1;
            suffixOnLastLine = false;
        } else if (contentTextWidth < contentWidth && contentTextWidth + suffixWidth + suffixPadding > contentWidth) {
            // one line suffix on a new line
            lineCount = 1;
            suffixOnLastLine = true;
        } else {
            int lineIndex = 0;
            String textRemains = text;
            lines.clear();
            // breakText with measureForwards returns how many leading characters fit in the width;
            // each pass cuts that many from the remaining text.
            while (true) {
                int charCountInSubString =
                        contentPaint
                                .breakText(textRemains, 0, textRemains.length(), true, lastMeasuredWidth, null);
                lineIndex++;
                if (charCountInSubString == textRemains.length()) {
                    // remian for last line
                    lines.add(textRemains);
                    break;
                } else {
                    // At the last allowed line, the break is redone against the width minus the
                    // measured ellipsis and suffix, e.g. 300 - 60 = 240px, so both fit after the
                    // cut.
                    if (lineIndex == this.maxLines) {
                        // last allowed line: leave room for the ellipsis and suffix
                        String omit =
                                "..." + (TextUtils.isEmpty(suffixText) ? "全文" : suffixText);
                        int omitSuffixWidth = (int) suffixPaint.measureText(omit);
                        charCountInSubString =
                                contentPaint.breakText(textRemains, 0, textRemains.length(), true, lastMeasuredWidth - omitSuffixWidth, null);
                        lines.add(textRemains.substring(0, charCountInSubString) + "...");
                        truncated = true;
                        break;
                    } else {
                        if (charCountInSubString > textRemains.length()) {
                            charCountInSubString = textRemains.length();
                        }
                        lines.add(textRemains.substring(0, charCountInSubString));
                        textRemains = textRemains.substring(charCountInSubString);
                    }
                }
            }

            // When the text was cut, the last line already ends in the ellipsis, so its measured
            // width includes it when testing whether the suffix fits beside it.
            String lastLine = lines.get(lines.size() - 1);
            int lastLineWidth = (int) (contentPaint.measureText(lastLine) + 0.999f);
            lineCount = lines.size();
            suffixOnLastLine = ((lastLineWidth + suffixWidth + suffixPadding) > contentWidth);
        }
        cachedLineCount = lineCount;
        return lineCount;
    }

    /**
     * Grows the rectangle by extra on every side, e.g. (10,50,40,20) with extra 5 gives left 5,
     * top 45, right 55, bottom 75.
     */
    private static Rect buildRect(int origin_x, int origin_y, int width, int height, int extra_x,
            int extra_y) {
        return new Rect(origin_x - extra_x, origin_y - extra_y,
                origin_x + width + extra_x, origin_y + height + extra_y);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        } else {
            ensureNonNullText(); 
        }
        
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();
        
        // This is the pixel width of the whole text, not the view width.
        final int contentWidth = (int) (contentPaint.measureText(text) + 0.999f);
        final int suffixWidth = (int) (suffixPaint.measureText(suffixText) + 0.999f);
        
        int lineCount = getLineCount();
        if (lineCount > 0) {
            if (lineCount == 1) {
                if (suffixOnLastLine) {
                    // one line: draw text at top, draw suffix on new line because
                    // text and suffix together are wider than the TextView
                    
                    float contentBaseLine = multiLineVerticalPadding - contentFontMetrics.ascent;
                    canvas.drawText(truncated ? lines.get(0) : text, 0, contentBaseLine, contentPaint);
                    
                    float suffixBaseLine = multiLineVerticalPadding + contentLineHeight + lineSpacing
                            - suffixFontMetrics.ascent;
                    drawSuffixBackground(canvas, 0, suffixBaseLine, suffixWidth, suffixLineHeight);
                    drawSuffix(canvas, 0, suffixBaseLine);
                } else {
                    // one line: draw text in center vertical & left/right
                    float contentBaseLine =
                            (measuredHeight - contentFontMetrics.ascent - contentFontMetrics.descent) / 2;
                    String firstLine = truncated ? lines.get(0) : text;
                    canvas.drawText(firstLine, 0, contentBaseLine, contentPaint);
                    int firstLineWidth = truncated ? (int) (contentPaint.measureText(firstLine) + 0.999f) : contentWidth;
                    
                    // Right alignment pins the suffix to the view's right edge; otherwise it
                    // follows the text after the gap.
                    float xPos = alignRight ? (measuredWidth - suffixWidth) : (firstLineWidth + suffixPadding);
                    float yPos = (measuredHeight - suffixFontMetrics.ascent - suffixFontMetrics.descent) / 2;
                    
                    drawSuffixBackground(canvas, xPos, yPos, suffixWidth, suffixLineHeight);
                    drawSuffix(canvas, xPos, yPos);
                }
            } else {
                // draw multiple lines.
                
                if (suffixOnLastLine) {
                    // lines && suffix on a new line below the last line
                    int linesToDraw = lines.size();
                    // Row i has its baseline at padding - ascent + i × (line height + spacing).
                    for (int i = 0; i < linesToDraw; i++) {
                        canvas.drawText(lines.get(i), 0,
                                multiLineVerticalPadding - contentFontMetrics.ascent + i
                                        * (contentLineHeight + lineSpacing),
                                        contentPaint);
                        if (i == (linesToDraw - 1)) {
                            // The suffix baseline sits one full row step below the last text row.
                            float suffixBaseLine = multiLineVerticalPadding
                                    + (i + 1) * (contentLineHeight + lineSpacing)
                                    - suffixFontMetrics.ascent;
                            
                            drawSuffixBackground(canvas, 0, suffixBaseLine, suffixWidth, suffixLineHeight);
                            drawSuffix(canvas, 0, suffixBaseLine);
                        }
                    }
                } else {
                    // lines one by one & suffix follows the last line
                    int linesToDraw = lines.size();
                    for (int i = 0; i < linesToDraw; i++) {
                        String line = lines.get(i);
                        canvas.drawText(line, 0, multiLineVerticalPadding - contentFontMetrics.ascent + i
                                * (contentLineHeight + lineSpacing),
                                contentPaint);
                        
                        if (i == (linesToDraw - 1)) {
                            int lineWidth = (int) (contentPaint.measureText(line) + 0.999f);
                            
                            float xPos = alignRight ? (measuredWidth - suffixWidth) : (lineWidth + suffixPadding);
                            // Centers the suffix glyphs inside row i's content-line height, so a
                            // smaller suffix font stays aligned with the row.
                            float yPos = multiLineVerticalPadding + i * (contentLineHeight + lineSpacing)
                                    + (contentLineHeight - suffixFontMetrics.ascent - suffixFontMetrics.descent) / 2f;
                            
                            drawSuffixBackground(canvas, xPos, yPos, suffixWidth, suffixLineHeight);
                            drawSuffix(canvas, xPos, yPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * draw suffix full text
     * 
     * @param canvas
     * @param x
     * @param baseY :
     *            baseline of the suffix
     */
    private void drawSuffix(Canvas canvas, float x, float baseY) {
        // Untruncated text never shows the suffix, although its background can still be computed.
        if (truncated) {
            canvas.drawText(suffixText, x, baseY, suffixPaint);
        }
    }

    /**
     * draw pressed background of suffix
     * 
     * @param canvas
     * @param x
     * @param topY :
     *            baseline of the suffix; the top is derived from suffixFontMetrics.ascent
     * @param width :
     *            width of bound
     * @param height :
     *            height of bound
     */
    private void drawSuffixBackground(Canvas canvas, float x, float topY, float width, float height) {
        if (suffixPressedBgPaint == null) {
            // diable pressed suffix background
            return;
        }

        // The rectangles are cached from the first draw and rebuilt after new text is set.
        // A layout change without new text keeps the old hit area.
        if (this.suffixPressedBgRect == null || needsRecalculation) {
            // topY is a baseline, and adding the negative ascent moves it to the glyph top. The
            // highlight grows by 5px on each side and the touch area by 15px, so touches slightly
            // outside the drawn highlight still count.
            int topAfterExtra = (int) (topY + suffixFontMetrics.ascent);
            suffixPressedBgRect = buildRect((int) x, topAfterExtra, (int) width, (int) height, 5, 5);
            touchRect = buildRect((int) x, topAfterExtra, (int) width, (int) height, 15, 15);
        }

        if (pressed) {
            //draw pressed effect
            canvas.drawRect(suffixPressedBgRect, suffixPressedBgPaint);
        }
    }
}
