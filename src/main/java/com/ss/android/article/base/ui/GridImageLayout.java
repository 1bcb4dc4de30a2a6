/*
 * Builds three image views and a count label once, in the constructor, and never adds or removes
 * children; the layout mode decides how they are measured and placed. onMeasure gives the images a
 * fixed height derived from the width, and onLayout positions them for the mode. The label sits in
 * the bottom-right corner, inset by the gap. reset clears the image list and hands the three image
 * views to TimeFormatter.recycleImage so the view can serve another cell.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of a gallery cell: in layout mode 1 one image across the width; in modes 2 and 3 a
 * large image beside two small ones stacked (mode 2 the large one on the left, mode 3 on the
 * right), with a badge of the gallery's image count in the bottom corner. The cell fills
 * {@link #images}, sets the mode and marks each image view with the image it is to load
 * ({@link TimeFormatter#bindImage}); {@link #loadDeferredImage} loads it.
 */
public class GridImageLayout extends ViewGroup {
    /**
     * Filled by the cell; this class only clears it, in reset.
     */
    public final List<ImageInfo> images = new ArrayList<>();
    public int layoutMode = 1;
    public int style;
    /** On, the height follows the width at 16:9; off, at imageWidth:imageHeight. */
    public boolean autoResize = true;
    public int imageWidth;
    public int imageHeight;
    public boolean galleryMode;
    public String countFormat;
    public AsyncImageView firstImage;
    public AsyncImageView secondImage;
    public AsyncImageView thirdImage;
    public TextView countText;
    /** The count badge (its icon is dropped in gallery mode). */
    public TextView labelView;
    /**
     * 2dp in pixels: the space between images and the label's inset from the corner, for example
     * 6px at density 3.
     */
    private final int gap;

    public GridImageLayout(Context context) {
        this(context, null);
    }

    public GridImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        countFormat = context.getString(R.string.grid_image_count);
        firstImage = addImage(context);
        secondImage = addImage(context);
        thirdImage = addImage(context);
        countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        countText.setGravity(Gravity.CENTER);
        // Twice the gap on the sides, one gap above and below.
        int padding = gap * 2;
        countText.setPadding(padding, gap, padding, gap);
        addView(countText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The same view as countText, under a second name.
        labelView = countText;
        updateTheme();
    }

    private AsyncImageView addImage(Context context) {
        AsyncImageView view = new AsyncImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Loads the image the view was marked with, once: the mark is dropped. */
    public static void loadDeferredImage(ImageView view) {
        ImageInfo info = TimeFormatter.getImageInfo(view);
        if (info != null) {
            AppHelpers.showImage(view, info);
            view.setTag(R.id.tag_image_info, null);
        }
    }

    /** Colors of the day or night theme. */
    public void updateTheme() {
        countText.setTextColor(getResources().getColor(AppHelpers.themedRes(R.color.ssxinzi12)));
        // Half-transparent black behind the count, whatever the theme.
        countText.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
    }

    /** Back to an empty grid, for a view that is reused. */
    public void reset() {
        images.clear();
        layoutMode = 1;
        countText.setText("");
        TimeFormatter.recycleImage(firstImage);
        TimeFormatter.recycleImage(secondImage);
        TimeFormatter.recycleImage(thirdImage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int content = width - getPaddingLeft() - getPaddingRight();
        // Example: 1080px wide with no padding and autoResize on gives 1080 * 9 / 16 = 607 in
        // integer division. With autoResize off and both image sizes positive, their ratio is
        // used; if either is zero it falls back to 16:9.
        int height = !autoResize && imageWidth > 0 && imageHeight > 0 ? content * imageHeight / imageWidth : content * 9 / 16;
        if (layoutMode == 1) {
            measureExactly(firstImage, content, height);
        } else {
            // The small column takes a third of the width less the gap: with 1080 and a 6px gap,
            // small is (1080 - 6) / 3 = 358 and large is 1080 - 6 - 358 = 716.
            int small = (content - gap) / 3;
            measureExactly(firstImage, content - gap - small, height);
            // The second image gets half of the height less the gap and the third gets the rest,
            // so an odd remainder is not lost: 607 gives 300 and 301.
            measureExactly(secondImage, small, (height - gap) / 2);
            measureExactly(thirdImage, small, height - gap - (height - gap) / 2);
        }
        // Measured with this view's own specs, so the label wraps its text.
        measureChild(countText, widthMeasureSpec, heightMeasureSpec);
        // The width is the spec size whatever its mode; the height is the image height plus the
        // vertical padding.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    private static void measureExactly(View child, int width, int height) {
        // Negative sizes, from a width smaller than the padding and gaps, become 0.
        child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (layoutMode == 1) {
            firstImage.layout(left, top, left + firstImage.getMeasuredWidth(), top + firstImage.getMeasuredHeight());
        } else {
            // Mode 3 puts the large image against the right edge and the small column at the left;
            // any other mode but 1 does the reverse. At 1080 wide, mode 3 puts the large image at
            // 364..1080 and the small ones at 0..358; mode 2 puts the large one at 0..716 and the
            // small ones at 722..1080.
            int largeLeft = layoutMode == 3 ? right - firstImage.getMeasuredWidth() : left;
            int smallLeft = layoutMode == 3 ? left : right - secondImage.getMeasuredWidth();
            firstImage.layout(largeLeft, top, largeLeft + firstImage.getMeasuredWidth(), top + firstImage.getMeasuredHeight());
            secondImage.layout(smallLeft, top, smallLeft + secondImage.getMeasuredWidth(), top + secondImage.getMeasuredHeight());
            // The third image sits one gap below the second.
            int thirdTop = top + secondImage.getMeasuredHeight() + gap;
            thirdImage.layout(smallLeft, thirdTop, smallLeft + thirdImage.getMeasuredWidth(), thirdTop + thirdImage.getMeasuredHeight());
        }
        // Keeps the label's right and bottom edges one gap inside the content corner.
        countText.layout(right - gap - countText.getMeasuredWidth(), bottom - gap - countText.getMeasuredHeight(), right - gap, bottom - gap);
    }
}
