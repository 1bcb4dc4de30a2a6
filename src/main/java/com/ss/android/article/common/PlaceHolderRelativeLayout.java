/*
 * After the normal RelativeLayout pass, resizes the feed_place_holder_image child to a box one
 * third of the container's width, keeping its right and top edges, with height equal to that width
 * divided by 1.52.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.article.base.R;

public class PlaceHolderRelativeLayout extends RelativeLayout {


    public PlaceHolderRelativeLayout(Context context) {
        super(context);
    }

    public PlaceHolderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceHolderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Example: a width of 900 gives 300, so the image spans right - 300 to right and is 197 px
        // tall (300 / 1.52 ≈ 197.4, truncated).
        int cell_padding = getWidth() / 3;
        View imagePlaceHolder = findViewById(R.id.feed_place_holder_image);
        imagePlaceHolder.layout(imagePlaceHolder.getRight() - cell_padding, imagePlaceHolder.getTop(),
                imagePlaceHolder.getRight(), (int) (imagePlaceHolder.getTop() + cell_padding / 1.52));
    }
}
