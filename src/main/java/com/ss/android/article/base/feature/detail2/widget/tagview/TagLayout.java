package com.ss.android.article.base.feature.detail2.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;

/**
 * A row of tags (a question's concern tags) that wraps onto more lines when it is full, with the
 * given spacing between tags and between lines.
import com.ss.android.detail.R;

/**
 * A row of word tags (an article's labels, a question's concern words) that wraps onto the next
 * line when a tag does not fit, with the given spacing between tags and between lines.
 */
public class TagLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;

    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A tag's view: its name in a rounded frame. */
    public static TextView createTagView(Context context, String name) {
        TextView tagView = new TextView(context);
        tagView.setText(name);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagView.setGravity(Gravity.CENTER);
        tagView.setSingleLine(true);
        int paddingH = (int) DimensUtils.dip2Px(context, 8f);
        int paddingV = (int) DimensUtils.dip2Px(context, 3f);
        tagView.setPadding(paddingH, paddingV, paddingH, paddingV);
        applyTagStyle(tagView);
        return tagView;
    }

    private static void applyTagStyle(TextView tagView) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DimensUtils.dip2Px(tagView.getContext(), 2f));
        background.setStroke(1, tagView.getResources().getColor(R.color.ssxinxian1));
        tagView.setBackgroundDrawable(background);
        tagView.setTextColor(tagView.getResources().getColor(R.color.ssxinzi2));
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A tag showing the word, in the tags' own look. */
    public static View createTagView(Context context, String word) {
        TextView tag = new TextView(context);
        tag.setText(word);
        tag.setSingleLine(true);
        tag.setGravity(Gravity.CENTER);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        tag.setPadding(paddingH, paddingV, paddingH, paddingV);
        applyTagTheme(tag);
        return tag;
    }

    private static void applyTagTheme(TextView tag) {
        tag.setTextColor(tag.getResources().getColor(R.color.detail_tag_text));
        tag.setBackgroundResource(R.drawable.detail_tag_bg);
    }

    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
        requestLayout();
    }

    public void addTag(View tagView, View.OnClickListener listener) {
        tagView.setOnClickListener(listener);
        addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The tags take the colours of the current day or night mode. */
    public void applyNightMode() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                applyTagStyle((TextView) getChildAt(i));
        this.verticalSpacing = spacing;
        requestLayout();
    }

    /** Adds a tag at the end; a click on it goes to the listener. */
    public void addTag(View tag, View.OnClickListener listener) {
        tag.setOnClickListener(listener);
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Gives the text tags the current theme's colours again. */
    public void refreshTheme() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                applyTagTheme((TextView) child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            x += w + horizontalSpacing;
            usedWidth = Math.max(usedWidth, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, h);
        }
        int width = bounded ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
            if (lineWidth > 0 && lineWidth + this.horizontalSpacing + w > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight + this.verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? this.horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + horizontalSpacing;
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + this.verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + this.horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
