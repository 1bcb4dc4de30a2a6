package com.ss.android.article.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.common.image.ImageSizeUtils;

/**
 * 九宫格图集
 */
public class ThumbGridLayout extends ViewGroup {
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    private int columns = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int singleImageUiType = 1;
    private int itemHeight = -1;

    /**
     * Returns a set of default layout parameters.
     *
     * @return a set of default layout parameters
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new GridLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns a new set of layout parameters based on the supplied attributes set.
     *
     * @param attrs the attributes to build the layout parameters from
     * @return a set of layout parameters
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    /**
     * Returns a safe set of layout parameters based on the supplied layout params. When a GridLayout is attached to a
     * window, it attempts to check that the LayoutParams are the correct type and size for this layout. If they are not
     * the type or size expected, then this method is called for the GridLayout to create a new set of valid layout
     * params from the existing ones. See {@link #checkLayoutParams(ViewGroup.LayoutParams)}
     *
     * @param p The layout parameters to convert into a suitable set of layout parameters for this GridLayout.
     * @return an instance of {@link GridLayoutParams}
     * @see #generateLayoutParams(android.util.AttributeSet)
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new GridLayoutParams(p.width, p.height);
    }

    public ThumbGridLayout(Context context) {
        this(context, null);
    }

    public ThumbGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThumbGridLayout, defStyleAttr, 0);
        verticalSpacing = typedArray.getDimensionPixelOffset(R.styleable.ThumbGridLayout_thumbVSpacing, 0);
        horizontalSpacing = typedArray.getDimensionPixelOffset(R.styleable.ThumbGridLayout_thumbHSpacing, 0);
        columns = typedArray.getInt(R.styleable.ThumbGridLayout_thumbColumn, 3);
        typedArray.recycle();
        // Negative spacings become 0 and a negative column count falls back to 3; a count of 0 is
        // kept and would divide by zero.
        if (verticalSpacing < 0) {
            verticalSpacing = 0;
        }
        if (horizontalSpacing < 0) {
            horizontalSpacing = 0;
        }
        if (columns < 0) {
            columns = 3;
        }
    }

    public void setSingleImageUiType(int singleImageUiType) {
        this.singleImageUiType = singleImageUiType;
    }

    public final void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int marginLeft = getPaddingLeft();
        int marginTop = getPaddingTop();

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            // An unspecified width is not supported.
            throw new IllegalArgumentException("Not support UNSPECIFIED mode in width!");
        }

        int childCount = getChildCount();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = 0;
        // The single-image path runs only when the image size was set; otherwise one image uses a
        // grid cell.
        if (childCount == 1 && imageWidth > 0 && imageHeight > 0) {
            ImageSizeUtils.ImageSize imageInfo = new ImageSizeUtils.ImageSize(imageWidth, imageHeight);
            if (singleImageUiType == 2) {
                // The second argument is the screen width minus this view's width, that is, the
                // horizontal space outside the grid.
                ImageSizeUtils.resizeLarge(imageInfo, DimensUtils.getScreenWidth(getContext()) - widthSize);
            } else if (singleImageUiType == 0) {
                ImageSizeUtils.resizeSmall(imageInfo, DimensUtils.getScreenWidth(getContext()) - widthSize);
            } else {
                ImageSizeUtils.resizeDefault(imageInfo);
            }
            totalHeight = imageInfo.height;
            View childView = getChildAt(0);
            childView.measure(MeasureSpec.makeMeasureSpec(imageInfo.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageInfo.height, MeasureSpec.EXACTLY));
            GridLayoutParams layoutParams = (GridLayoutParams) childView.getLayoutParams();
            layoutParams.positionX = marginLeft;
            layoutParams.positionY = marginTop;
        } else {
            // All cells share the same size; four images are laid out in two columns.
            int column = columns;
            // Four images wrap after two in each row, but the cell width below still divides by
            // the configured columns.
            if (childCount == 4) {
                column = 2;
            }
            // Example: width 330, 3 columns and spacing 15 give (330 - 30) / 3 = 100 per cell.
            int widthMeasureSpecValue = (widthSize - (columns - 1) * horizontalSpacing) / columns;
            int cellWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthMeasureSpecValue, MeasureSpec.EXACTLY);
            int cellHeightMeasureSpec = cellWidthMeasureSpec;
            if (itemHeight > 0) {
                cellHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            }
            int heightMeasureSpecValue = MeasureSpec.getSize(cellHeightMeasureSpec);
            int positionY = marginTop;
            for (int i = 0; i < childCount; i++) {
                int positionX = marginLeft + (i % column) * (widthMeasureSpecValue + horizontalSpacing);
                positionY = marginTop + (i / column) * (heightMeasureSpecValue + verticalSpacing);
                View childView = getChildAt(i);
                childView.measure(cellWidthMeasureSpec, cellHeightMeasureSpec);
                GridLayoutParams layoutParams = (GridLayoutParams) childView.getLayoutParams();
                layoutParams.positionX = positionX;
                layoutParams.positionY = positionY;
            }
            // positionY holds the top of the last row; with no children it stays at the top
            // padding, so the height is both paddings plus one cell.
            totalHeight = positionY + heightMeasureSpecValue + getPaddingBottom();
        }
        setMeasuredDimension(widthSize, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are computed in onMeasure, so layout relies on measure having run with the
        // current children.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            GridLayoutParams layoutParams = (GridLayoutParams) childView.getLayoutParams();
            int left = layoutParams.positionX;
            int top = layoutParams.positionY;
            childView.layout(left, top, left + childView.getMeasuredWidth(), top + childView.getMeasuredHeight());
        }
    }

    public int getChildWidth() {
        // The child width uses the full screen width, not the measured width, so it can differ
        // from the cell width in onMeasure.
        return (DimensUtils.getScreenWidth(getContext().getApplicationContext()) - (columns - 1) * horizontalSpacing) / columns;
    }

    /**
     * Checks if the supplied layout params are acceptable for this layout. This method is called by
     * {@link #addViewInLayout(View, int, LayoutParams, boolean)} when it tries to add a view with layout params to
     * this container.
     *
     * <p>A GridLayout only accepts {@link GridLayoutParams} or its subclasses. Other types of layout parameters are
     * rejected.
     *
     * @param p The layout parameter to check.
     * @return true if this container accepts the specified layout params, false otherwise.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return (p instanceof GridLayoutParams);
    }

    public static final class GridLayoutParams extends LayoutParams {
        public int positionX = 0;
        public int positionY = 0;

        public GridLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GridLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
