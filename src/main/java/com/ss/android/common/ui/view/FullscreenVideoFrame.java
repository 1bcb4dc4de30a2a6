package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The frame a web page's video is shown in when it goes full screen (the view WebChromeClient's
 * onShowCustomView gives): the page puts the view in it; the back key tells the FullscreenCallback
 * to leave full screen.
 */
public class FullscreenVideoFrame extends FrameLayout {

    /** Told when the full-screen video is to be closed. */
    public interface FullscreenCallback {
        void onFullscreenExit();
    }

    private FullscreenCallback fullscreenCallback;

    public FullscreenVideoFrame(Context context) {
        super(context);
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFullscreenCallback(FullscreenCallback fullscreenCallback) {
        this.fullscreenCallback = fullscreenCallback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE && fullscreenCallback != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                fullscreenCallback.onFullscreenExit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
