/*
 * Drives a loading footer inside contentView through a state kept in the state field: 0 before any
 * call, 1 hidden, 2 error, 3 more, 5 message, 6 loading. Each show method sets the visibility of
 * the loading indicator, message text, retry button, alternate view and more link, then showFooter
 * hides the sofa view and shows the dividers. Both the retry button and the more link call the
 * subclass's onRetry. showLoading, showMore and hide do nothing when already in their state, while
 * showError and showMessage always reapply.
 */
package com.ss.android.newmedia.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ss.android.common.R;

public abstract class LoadingStateHelper {
    public View altView;
    public View contentView;
    public final View footerBottomDivider;
    public final View footerTopDivider;
    public View loadingView;
    public TextView messageView;
    public TextView moreView;
    public Button retryButton;
    private View sofaView;
    public int state = 0;
    private boolean textEnabled;

    public abstract void onRetry();

    public LoadingStateHelper(View view) {
        this.contentView = view;
        this.loadingView = this.contentView.findViewById(R.id.ss_loading);
        this.messageView = (TextView) this.contentView.findViewById(R.id.ss_text);
        this.retryButton = (Button) this.contentView.findViewById(R.id.ss_retry);
        // ss_retry and ss_more must exist in the view, since listeners are set on them directly;
        // ss_sofa and the two dividers may be absent.
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onRetry();
            }
        });
        this.altView = this.contentView.findViewById(R.id.ss_alt_view);
        this.moreView = (TextView) this.contentView.findViewById(R.id.ss_more);
        this.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onRetry();
            }
        });
        this.sofaView = this.contentView.findViewById(R.id.ss_sofa);
        this.footerTopDivider = this.contentView.findViewById(R.id.ss_footer_top_divider);
        this.footerBottomDivider = this.contentView.findViewById(R.id.ss_footer_bottom_divider);
        // setMessage writes text only while this is true.
        this.textEnabled = true;
    }

    public final void hide() {
        // Only contentView becomes GONE; child visibilities are kept, so the next show call starts
        // from them.
        if (this.state != 1) {
            this.state = 1;
            this.contentView.setVisibility(View.GONE);
        }
    }

    public final void showFooter() {
        // The sofa view and the dividers are optional, and each is changed only when it was found.
        if (this.sofaView != null) {
            this.sofaView.setVisibility(View.GONE);
        }
        if (this.footerTopDivider != null) {
            this.footerTopDivider.setVisibility(View.VISIBLE);
        }
        if (this.footerBottomDivider != null) {
            this.footerBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        // Repeated calls while loading return early, so the message is not reset to ss_loading
        // each time.
        if (this.state != 6) {
            this.state = 6;
            this.contentView.setVisibility(View.VISIBLE);
            this.moreView.setVisibility(View.GONE);
            this.altView.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.VISIBLE);
            this.retryButton.setVisibility(View.GONE);
            this.messageView.setText(R.string.ss_loading);
            showFooter();
        }
    }


    public final void setMessage(int textId) {
        if (this.textEnabled) {
            this.messageView.setText(textId);
        }
    }

    public final void showError(int textId) {
        // No state check, so each error call, even with the same state, updates the message and
        // views.
        this.state = 2;
        this.messageView.setText(textId);
        this.contentView.setVisibility(View.VISIBLE);
        this.moreView.setVisibility(View.GONE);
        this.altView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.VISIBLE);
        showFooter();
    }

    public final void showMore() {
        if (this.state != 3) {
            this.state = 3;
            this.contentView.setVisibility(View.VISIBLE);
            this.moreView.setVisibility(View.VISIBLE);
            // Only moreView and altView change here; loadingView and retryButton keep their last
            // visibility.
            this.altView.setVisibility(View.GONE);
            showFooter();
        }
    }

    public final void setMoreText(int resId) {
        this.moreView.setText(resId);
    }


    public final void showMessage(int resId) {
        // getString throws for an unknown id, and that happens before any state or visibility
        // changes.
        String message = this.contentView.getContext().getString(resId);
        this.state = 5;
        this.contentView.setVisibility(View.VISIBLE);
        this.moreView.setVisibility(View.GONE);
        this.altView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
        this.messageView.setText(message);
        showFooter();
    }

    public final void hideAll() {
        // Neither contentView nor state changes, so a following showLoading or showMore in the
        // same state returns without altering these views.
        this.moreView.setVisibility(View.GONE);
        this.altView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.retryButton.setVisibility(View.GONE);
    }
}
