package com.ss.android.common.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.common.imagezoom.ImageViewTouch;

/**
 * A pager of zoomable images: a drag on a zoomed-in image moves the image, not the page.
 */
public class ImageViewTouchViewPager extends ViewPager {

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch && ((ImageViewTouch) v).getScale() > 1f) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
