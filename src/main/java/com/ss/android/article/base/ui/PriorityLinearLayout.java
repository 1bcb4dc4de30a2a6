/*
 * Lays out children in one horizontal row, keeping the children with the highest measurePriority
 * when the width runs out and hiding the rest. updateChildOrder sorts the children into two lists,
 * one by measurePriority for measuring and one by layoutOrder for placement. onMeasure walks from
 * the highest priority down, measuring children until the next one no longer fits, and records the
 * result in a flag bit in each child's params. onLayout reads that bit: it places the marked
 * children left to right and collapses every other child to an empty rectangle. The lists are
 * built after inflation, so children added later are ignored until updateChildOrder runs again.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out children in a row. When there is not enough width, children with
 * a smaller measure priority are hidden first.
 */

public class PriorityLinearLayout extends ViewGroup {

    /**
     * Per-child settings read from XML. Bit 1 of flags marks a child that was measured in the
     * latest pass; layout shows only those children.
     */
    public static final class PriorityLayoutParams extends MarginLayoutParams {
        // The smaller the number is, the more likely to be trimmed.
        public int measurePriority;
        // The larger the number is, the more on the right.
        public int layoutOrder;
        private int flags;

        public boolean gravityTop = false;
        public boolean gravityBottom;

        public PriorityLayoutParams(int width, int height) {
            super(width, height);
        }

        public PriorityLayoutParams(Context c, AttributeSet source) {
            super(c, source);

            TypedArray a = c.obtainStyledAttributes(source, R.styleable.PriorityLinearLayout);
            measurePriority = a.getInt(R.styleable.PriorityLinearLayout_pll_measure_priority, 0);
            layoutOrder = a.getInt(R.styleable.PriorityLinearLayout_pll_layout_order, 0);
            gravityTop = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_top, false);
            gravityBottom = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_bottom, false);
            a.recycle();
        }

        public PriorityLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }

    public PriorityLinearLayout(Context context) {
        super(context);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ArrayList<View> allChildren = new ArrayList<View>();
    private ArrayList<View> layoutOrderChildren = new ArrayList<View>();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateChildOrder();
    }

    public final void updateChildOrder() {
        allChildren.clear();
        layoutOrderChildren.clear();
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // Each child is inserted at its sorted position, so both lists stay ascending;
            // children with equal values keep their child order.
            allChildren.add(findInsertIndex(child, allChildren, MEASURE_PRIORITY), child);
            layoutOrderChildren.add(findInsertIndex(child, layoutOrderChildren, LAYOUT_ORDER),
                    child);
        }
    }

    private final static int MEASURE_PRIORITY = 0;
    private final static int LAYOUT_ORDER = 1;

    /**
     * Binary-search-style insertion point into a list kept in ascending order for the chosen
     * domain. A child equal to the first element goes to index 0; a child equal to or above the
     * last element goes after the last; any other child lands between neighbours.
     */
    private static int findInsertIndex(View child, List<View> children, int domain) {
        int index;
        while (0 != children.size()) {
            PriorityLayoutParams childLP = (PriorityLayoutParams) child
                    .getLayoutParams();
            index = children.size() - 1;
            if (comparePriority(childLP,
                    (PriorityLayoutParams) children.get(0).getLayoutParams(), domain) <= 0)
            {
                return 0;
            } else if (comparePriority(childLP,
                    (PriorityLayoutParams) children.get(index).getLayoutParams(), domain) >= 0)
            {
                return index + 1;
            } else if (1 == index) {
                return index;
            }

            int i = index / 2;
            int ret = comparePriority(childLP,
                    (PriorityLayoutParams) children.get(i).getLayoutParams(), domain);
            if (0 == ret) {
                return i;
            } else if (ret < 0) {
                // The sublist starts at 0, so the indexes found inside it stay valid for the outer
                // list.
                children = children.subList(0, i);
            } else {
                // The upper half starts at i, so i is added back to turn the sublist index into an
                // index of the outer list.
                return findInsertIndex(child, children.subList(i, index + 1), domain) + i;
            }
        }

        // insert at head
        return 0;
    }

    private static int comparePriority(PriorityLayoutParams lhs, PriorityLayoutParams rhs,
            int domain) {
        // Subtraction gives the sign for ordering; with very large opposite-sign values the int
        // difference would overflow.
        return domain == MEASURE_PRIORITY
                ? lhs.measurePriority - rhs.measurePriority
                : lhs.layoutOrder - rhs.layoutOrder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = getPaddingLeft() + getPaddingRight();
        final int paddingVertical = getPaddingBottom() + getPaddingTop();
        int maxHeight = paddingVertical;

        // Starts from the end of the ascending list, so the highest measurePriority claims width
        // first. maxWidth begins as the horizontal padding and counts the space used so far.
        int index = allChildren.size() - 1;
        while (index >= 0 && maxWidth < width) {
            final View child = allChildren.get(index);
            if (child.getVisibility() != GONE) {
                PriorityLayoutParams childLP = (PriorityLayoutParams) child.getLayoutParams();
                // The fit test adds the raw width from the layout params, not a measured width.
                // Stopping here leaves index on this child, so the loop below hides it too.
                if (maxWidth + childLP.leftMargin + childLP.rightMargin + childLP.width > width)
                    break;
                maxWidth += childLP.leftMargin + childLP.rightMargin;

                // Passing the used width as padding gives the child only what remains of the row.
                final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        maxWidth, childLP.width);
                final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        childLP.topMargin + paddingVertical + childLP.bottomMargin, childLP.height);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                childLP.flags |= 1;

                maxWidth += child.getMeasuredWidth();
                maxHeight = Math.max(paddingVertical + child.getMeasuredHeight() + childLP.topMargin
                        + childLP.bottomMargin, maxHeight);
            }
            --index;
        }
        // Every child not reached above, of lower priority or past the break, loses bit 1 and will
        // be collapsed in layout.
        while (index >= 0) {
            final View child = allChildren.get(index);
            if (child.getVisibility() != GONE) {
                PriorityLayoutParams childLP = (PriorityLayoutParams) child.getLayoutParams();
                childLP.flags &= ~1;
            }
            --index;
        }

        // resolveSize then reconciles these totals with the parent's specs.
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(
                resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int w, h;
        // Walks in ascending layoutOrder, so a larger order sits further right; hidden and gone
        // children do not advance x.
        for (View child : layoutOrderChildren) {
            PriorityLayoutParams childLP = (PriorityLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                if (!((childLP.flags & 1) != 0)) {
                    // A child with bit 1 cleared still gets a zero-size layout, which clears its
                    // previous position.
                    child.layout(0, 0, 0, 0);
                } else {
                    w = child.getMeasuredWidth();
                    h = child.getMeasuredHeight();

                    int left = childLP.leftMargin + x;
                    int top;
                    if (childLP.gravityTop)
                    {
                        top = 0 + getPaddingTop() + childLP.topMargin;
                    }
                    else if (childLP.gravityBottom)
                    {
                        top = b - t - getPaddingBottom() - childLP.bottomMargin - h;
                    }
                    else
                    {
                        // The default centers the child in the full height; padding and margins
                        // are not applied here.
                        top = (b - t - h) / 2;
                    }

                    child.layout(left, top, left + w, top + h);
                    x = left + w + childLP.rightMargin;
                }
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PriorityLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PriorityLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PriorityLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PriorityLayoutParams;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
