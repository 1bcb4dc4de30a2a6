/*
 * Swipe handler for the detail page overlay. A right swipe sets shouldResumeVideo, logs a
 * back_gesture event carrying the entry source, closes the page and returns true; a left swipe
 * returns false and does nothing.
 */
package com.ss.android.article.base.feature.detail2.video;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

final class DetailSwipeBackListener
        implements SwipeOverlayFrameLayout.OnSwipeListener {
    private VideoDetailFragment fragment;

    DetailSwipeBackListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onSwipeRight() {
        fragment.shouldResumeVideo = true;
        // A JSON failure skips only the log; shouldResumeVideo is already set and the page still
        // closes.
        try {
            JSONObject extObj = new JSONObject();
            extObj.put("enter_from", fragment.getEnterFrom());
            EventLogger.onEvent(fragment.context, "detail", "back_gesture", fragment.groupId, 0L,
                    extObj);
        } catch (JSONException ex) {
            // ignore
        }
        fragment.closePage();
        return true;
    }

    @Override
    public final boolean onSwipeLeft() {
        return false;
    }
}
