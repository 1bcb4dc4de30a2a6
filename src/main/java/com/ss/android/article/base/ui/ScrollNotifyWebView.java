package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.newmedia.webview.SSWebView;

/**
 * Proxy web view to provide scroll changed callback.
 */
public class ScrollNotifyWebView extends SSWebView {

    private OnScrollChangeListener scrollListener;

    public ScrollNotifyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollNotifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollNotifyWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Exceptions from the base handling are swallowed so a failing scroll notification cannot
        // crash the host.
        try {
            super.onScrollChanged(l, t, oldl, oldt);
        } catch (Exception e) {
            // Exceptions from the underlying WebView are ignored.
        }
        // The listener is still called when the super call threw, and it gets the current scrollY
        // rather than the t argument.
        if (scrollListener != null) {
            scrollListener.onScrolled(getScrollY());
        }
    }

    /**
     * @param listener the interface to set
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollChangeListener {

        /**
         * Called when scrolled to a y position.
         * @param t The current vertical scroll origin.
         */
        void onScrolled(int t);
    }
}
