/*
 * Tab indicator whose four public fields point at its title, icon, tip tag and dot children,
 * looked up by id once inflation finishes so callers can set them directly.
 */
package com.ss.android.article.base.feature.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.ui.TagView;
import com.ss.android.feed.R;

public class MainTabIndicator extends RelativeLayout {

    public TextView titleView;
    public ImageView iconView;
    public TagView tipView;
    public View dotView;

    public MainTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need a layout holding the four ids; tipView is used at once, so a missing
        // indicator_tip fails here, while other missing ids just leave null fields.
        titleView = (TextView) findViewById(R.id.indicator_title);
        iconView = (ImageView) findViewById(R.id.indicator_icon);
        tipView = (TagView) findViewById(R.id.indicator_tip);
        tipView.setTagType(-1);
        dotView = findViewById(R.id.indicator_dot);
    }
}
