/*
 * Makes a tab header that inflates its own title and badge views. setTipNumber stores the count,
 * which the activity reads when logging page selections. A positive count is shown on the badge;
 * otherwise the badge is made INVISIBLE, keeping its space in the layout.
 */
package com.ss.android.article.base.feature.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.ui.TagView;

public class MessageTabIndicator extends RelativeLayout {
    public int tipNumber;
    public TextView titleView;
    private TagView tipView;

    public MessageTabIndicator(Context context) {
        this(context, null);
    }

    public MessageTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tipNumber = 0;
        inflate(getContext(), R.layout.message_tab_indicator, this);
        this.titleView = (TextView) findViewById(R.id.indicator_title);
        this.tipView = (TagView) findViewById(R.id.indicator_tip);
    }

    /**
     * For example, setTipNumber(3) shows 3 and requests a layout so the badge can resize, while 0
     * or a negative number only hides the badge.
     */
    public void setTipNumber(int n) {
        this.tipNumber = n;
        if (this.tipNumber > 0) {
            UIUtils.setVisibility(this.tipView, View.VISIBLE);
            this.tipView.setNumber(this.tipNumber);
            requestLayout();
            return;
        }
        UIUtils.setVisibility(this.tipView, View.INVISIBLE);
    }
}
