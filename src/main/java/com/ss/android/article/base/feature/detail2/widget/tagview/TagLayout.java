/*
 * Lays out arbitrary child views left to right, wrapping to a new line when the next child would
 * pass the available width. onMeasure and onLayout run the same wrapping walk, skipping GONE
 * children: measure finds the widest line and the total height, and layout places each child.
 * Spacing setters request a new layout. createTagView and refreshTheme give text tags their
 * padding, colour and background.
 */
package com.ss.android.article.base.feature.detail2.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.detail.R;

/**
 * A row of word tags (an article's labels, a question's concern words) that wraps onto the next
 * line when a tag does not fit, with the given spacing between tags and between lines.
 */
public class TagLayout extends ViewGroup {
    /**
     * Pixel gaps, zero until set; they are only put between tags or lines, never at the edges.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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
        // Padding is 10 dp by 4 dp converted to pixels and truncated, e.g. 20 by 8 px at density
        // 2.0.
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
        // The spacing changes where lines break and how tall the view is, so a new measure pass is
        // needed, not just a redraw.
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
        requestLayout();
    }

    /** Adds a tag at the end; a click on it goes to the listener. */
    public void addTag(View tag, View.OnClickListener listener) {
        tag.setOnClickListener(listener);
        // WRAP_CONTENT lets measureChild size each tag to its text.
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Gives the text tags the current theme's colours again. */
    public void refreshTheme() {
        // Only TextView children are recoloured; addTag accepts any View, and other kinds keep
        // their look.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                applyTagTheme((TextView) child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit the walk never breaks, so all tags fit on one line.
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
            // The lineWidth > 0 test keeps a tag that is wider than the limit alone on its own
            // line, rather than breaking before it forever. Example: limit 300, spacing 10, tags
            // 120, 120 and 100 wide: the line reaches 250, then 250 + 10 + 100 = 360 > 300, so the
            // third tag starts a second line.
            if (lineWidth > 0 && lineWidth + this.horizontalSpacing + w > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight + this.verticalSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing is added only before the second and later tags of a line.
            lineWidth += (lineWidth > 0 ? this.horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last line is never closed inside the loop, so its width and height are counted here;
        // with no visible tags both stay zero and only the padding remains.
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        // resolveSize keeps the wanted size under an AT_MOST limit and takes the given size under
        // EXACTLY.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping is worked out again against the width actually given, which can differ from the
        // measure spec.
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
            // x already holds the spacing after the previous tag, so this test matches measure's
            // lineWidth + spacing + w check. The x > paddingLeft part keeps a too-wide first tag
            // on its line.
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
