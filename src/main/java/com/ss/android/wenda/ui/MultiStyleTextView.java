/*
 * Draws a question string in one paint and an answer-count string in a smaller paint, either side
 * by side or with the count on its own line below the question. onMeasure takes the width from the
 * parent, asks getLineCount how the question wraps at that width, and fixes the height to fit.
 * onDraw then reuses the same line count, wrapped lines and multiLine flag. The wrap result is
 * cached and recomputed only when dirty is set or the measured width changes, and an empty
 * question measures normally and draws nothing.
 */
package com.ss.android.wenda.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ss.android.ugc.R;

import java.util.ArrayList;

public class MultiStyleTextView extends View {

    /**
     * Horizontal gap in pixels between the end of the question text and an inline answer count; it
     * is also counted when deciding whether the count fits on the same line.
     */
    public int padding;

    /**
     * 布局为左对齐，即问题文本永远是左对齐，而回答数内容如果当多行模式时水平方向就是垂直方向最后一个问题的行的
     * padding，如果在单行模式下，如果alignRight为false左对齐 反之右对齐
     */
    private boolean alignRight = false;
    /**
     * Space above and below the text in the measured height; in stacked layouts the first baseline
     * sits this far down plus the font ascent.
     */
    private int verticalPadding;
    private int lineSpacing;

    public String questionText;
    public String answerCountText;

    private Resources resources;
    private Paint questionPaint;
    private Paint answerCountPaint;
    private Paint.FontMetrics questionFontMetrics;
    private Paint.FontMetrics answerCountFontMetrics;
    private float questionLineHeight;
    private float answerCountLineHeight;

    private int cachedLineCount = -1;
    /**
     * Callers that change questionText or answerCountText need to set this, since otherwise the
     * cached wrap is reused; onMeasure sets it when the width changes.
     */
    public boolean dirty = false; // 为true时重新计算行数
    private boolean multiLine = false; // 多行模式下回答数目在问题文本下一行
    /**
     * Wrapped segments of the question, filled only when the question alone is at least as wide as
     * the view; onDraw reads them only when the line count is above one.
     */
    private ArrayList<String> lines;

    public MultiStyleTextView(Context context) {
        super(context);
        init();
    }

    public MultiStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiStyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Converts the default sizes to pixels for this display, dp for spacing and sp for text, and
     * caches each line height as descent minus the negative ascent; ascent -15 and descent 4 give
     * 19.
     */
    private void init () {
        resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, dm);
        lineSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        int questionTextColor = resources.getColor(R.color.ssxinzi1);
        int answerCountTextColor = resources.getColor(R.color.ssxinzi3);
        float questionTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm);
        float answerCountTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
        questionPaint = new Paint();
        questionPaint.setAntiAlias(true);
        questionPaint.setTextAlign(Paint.Align.LEFT);
        questionPaint.setColor(questionTextColor);
        questionPaint.setTextSize(questionTextSize);
        answerCountPaint = new Paint();
        answerCountPaint.setAntiAlias(true);
        answerCountPaint.setTextAlign(Paint.Align.LEFT);
        answerCountPaint.setColor(answerCountTextColor);
        answerCountPaint.setTextSize(answerCountTextSize);
        questionFontMetrics = questionPaint.getFontMetrics();
        answerCountFontMetrics = answerCountPaint.getFontMetrics();
        questionLineHeight = questionFontMetrics.descent - questionFontMetrics.ascent;
        answerCountLineHeight = answerCountFontMetrics.descent - answerCountFontMetrics.ascent;
        lines = new ArrayList<String>();
    }

    public void setPadding(int padding){
        this.padding = padding;
    }

    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    /**
     * The cached metrics and line height are refreshed here because onMeasure and onDraw read them
     * instead of querying the paint.
     */
    public void setQuestionTextSize(float size) {
        questionPaint.setTextSize(size);
        questionFontMetrics = questionPaint.getFontMetrics();
        questionLineHeight = questionFontMetrics.descent - questionFontMetrics.ascent;
    }

    public void setQuestionTextColor(int color) {
        questionPaint.setColor(color);
    }

    public void setAnswerCountTextColor(int color) {
        answerCountPaint.setColor(color);
    }

    public void setQuestionTextType(Typeface typeface) {
        questionPaint.setTypeface(typeface);
    }

    public void setAnswerCountTextSize(float size) {
        answerCountPaint.setTextSize(size);
        answerCountFontMetrics = answerCountPaint.getFontMetrics();
        answerCountLineHeight = answerCountFontMetrics.descent - answerCountFontMetrics.ascent;
    }

    public void setMultiLineVerticalPadding(int padding) {
        this.verticalPadding = padding;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!TextUtils.isEmpty(questionText)) {
            int oldWidth = getMeasuredWidth();
            // This first pass stores the parent's width, which getLineCount reads through
            // getMeasuredWidth, so it has to run before wrapping.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (getMeasuredWidth() != oldWidth) {
                dirty = true;
            }
            int lineCount = getLineCount();
            int height = -1;
            if (multiLine) {
                height = (int) (verticalPadding * 2 + questionLineHeight * lineCount + lineSpacing * lineCount + answerCountLineHeight + 0.999f);
            } else {
                // Count inline: spacing comes only between question lines and the count gets no
                // extra room, since it is drawn inside the last question line; one line of 21 with
                // padding 17 gives 55.
                height = (int) (verticalPadding * 2 + questionLineHeight * lineCount + lineSpacing * (lineCount - 1) + 0.999f);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void normalizeTexts () {
        questionText = (questionText == null) ? "" : questionText;
        answerCountText = (answerCountText == null) ? "" : answerCountText;
    }

    private int getLineCount () {
        int count = 0;
        if (!TextUtils.isEmpty(questionText)) {
            // The cache is used only after a positive count was stored, which happens only in a
            // call made with a non-zero measured width.
            if (cachedLineCount > 0 && !dirty) {
                count = cachedLineCount;
            } else {
                dirty = false;
                normalizeTexts();
                int width = getMeasuredWidth();
                if (width != 0) {
                    // 计算所需要的换行数
                    int questionWidth = (int) (questionPaint.measureText(questionText) + 0.999f);
                    int answerCountWidth = (int) (answerCountPaint.measureText(answerCountText) + 0.999f);

                    // Case one, everything fits: width 300, question 200, count 60 and padding 8
                    // give 268 <= 300, so there is one line with the count beside it.
                    if ((questionWidth + answerCountWidth + padding <= width)) {
                        count = 1;
                        multiLine = false;
                    } else {
                        // Case two, the question fits but the count does not: question 250 gives
                        // 318 > 300, so there is one question line and the count goes below; lines
                        // is not refilled here, and onDraw uses questionText directly.
                        if (questionWidth < width && (questionWidth + answerCountWidth + padding > width)) {
                            count = 1;
                            multiLine = true;
                        } else {
                            width = getMeasuredWidth();
                            int restWidth;
                            // Case three, the question alone fills the width: breakText splits it
                            // into segments that each fit, and each segment is appended to lines.
                            String restString = questionText;
                            lines.clear();
                            boolean breakOk = false;
                            while (!breakOk) {
                                // breakOk ends only when breakText consumes the rest; a width too
                                // small for any character still takes one character per line.
                                count = questionPaint.breakText(restString, 0, restString.length(), true, width, null);
                                if (count == 0) {
                                    count = 1;
                                }
                                restWidth = restString.length() - count;
                                if (restWidth == 0) {
                                    lines.add(restString);
                                    count = lines.size();
                                    String lastLine = lines.get(count - 1);
                                    int lastLineWidth = (int) (questionPaint.measureText(lastLine) + 0.999f);
                                    // Only the last segment decides where the count goes: beside
                                    // it if it fits with the padding, otherwise on a row of its
                                    // own.
                                    if (lastLineWidth + answerCountWidth + padding <= width) {
                                        multiLine = false;
                                    } else {
                                        multiLine = true;
                                    }
                                    breakOk = true;
                                } else {
                                    String subString = restString.substring(0, count);
                                    lines.add(subString);
                                    restString = restString.substring(count);
                                }
                            }
                        }
                    }

                    // In every case count is the number of question lines, and it is cached only
                    // when the width was known.
                    cachedLineCount = count;
                    count = cachedLineCount;
                }
            }
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(questionText)) {
            normalizeTexts();
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // 计算文本宽度
            int questionWidth = (int) (questionPaint.measureText(questionText) + 0.999f);
            int answerCountWidth = (int) (answerCountPaint.measureText(answerCountText) + 0.999f);
            // 获取问题文本的行数
            int lineCount = getLineCount();
            if (lineCount > 0) {
                if (lineCount == 1) { // 单行
                    if (multiLine) {
                        float x = 0;
                        float y = verticalPadding - questionFontMetrics.ascent;
                        canvas.drawText(questionText, x, y, questionPaint);
                        x = 0;
                        // The count's top edge starts one question line plus one spacing down,
                        // which matches the height onMeasure reserved.
                        y = verticalPadding + questionLineHeight + lineSpacing - answerCountFontMetrics.ascent;
                        canvas.drawText(answerCountText, x, y, answerCountPaint);
                    } else { // 直接一行
                        float x = 0;
                        // Each string is centered on its own metrics, with the baseline at half of
                        // height minus ascent minus descent; height 55, ascent -15 and descent 4
                        // give 33.
                        float y = (height - questionFontMetrics.ascent - questionFontMetrics.descent) / 2;
                        canvas.drawText(questionText, x, y, questionPaint);
                        // Right alignment pins the count to the right edge; otherwise it follows
                        // the question after the padding gap.
                        if(alignRight) x = width - answerCountWidth;
                        else x = questionWidth + padding;
                        y = (height - answerCountFontMetrics.ascent - answerCountFontMetrics.descent) / 2;
                        canvas.drawText(answerCountText, x, y, answerCountPaint);
                    }
                } else { // 多行模式
                    if (multiLine) { // 回答数目绘制在最后一行问题文本的下一行
                        int size = lines.size();
                        for (int i = 0; i < size; i++) {
                            float x = 0;
                            float y = verticalPadding - questionFontMetrics.ascent + i * (questionLineHeight + lineSpacing);
                            canvas.drawText(lines.get(i), x, y, questionPaint);
                            if (i == size - 1) {
                                // After the last line the count sits one more line step down, in
                                // the row onMeasure added for it.
                                y = verticalPadding + (i + 1) * (questionLineHeight + lineSpacing) - answerCountFontMetrics.ascent;
                                canvas.drawText(answerCountText, x, y, answerCountPaint);
                            }
                        }
                    } else {
                        int size = lines.size();
                        for (int i = 0; i < size; i++) {
                            String line = lines.get(i);
                            float x = 0;
                            float y = verticalPadding - questionFontMetrics.ascent + i * (questionLineHeight + lineSpacing);
                            canvas.drawText(line, x, y, questionPaint);
                            if (i == size - 1) {
                                float lineWidth = (int) (questionPaint.measureText(line) + 0.999f);
                                if(alignRight) x = width - answerCountWidth;
                                else x = lineWidth + padding;
                                // The count shares the last question line's band and is centered
                                // vertically within that line's height.
                                y = verticalPadding + i * (questionLineHeight + lineSpacing)
                                        + ((questionLineHeight - answerCountFontMetrics.ascent - answerCountFontMetrics.descent) / 2);
                                canvas.drawText(answerCountText, x, y, answerCountPaint);
                            }
                        }
                    }
                }
            }
        }
    }
}
