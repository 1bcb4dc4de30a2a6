/*
 * Relative layout for picture recommendations. Every constructor path sets the same background
 * drawable and inflates a fixed child layout into the view itself.
 */
package com.ss.android.article.base.feature.detail2.picgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ss.android.detail.R;

public class PictureRecommendBorderLayout extends RelativeLayout {

    /**
     * Both shorter constructors chain to the three-argument one, so setup is never skipped.
     */
    public PictureRecommendBorderLayout(Context context) {
        this(context, null);
    }

    public PictureRecommendBorderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureRecommendBorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set in code, so this background replaces any background given in XML attributes.
        setBackgroundResource(R.drawable.bg_pic_recom);
        inflate(getContext(), R.layout.picture_recom_right_solid, this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
