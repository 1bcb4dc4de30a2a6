/*
 * Callback surface from the detail screen's bars to its page. An implementer must handle the back
 * key, closing the web page, the menu, sharing, favoring, and opening the comments or the comment
 * input, and it must log bar events. The back button, info-layer back and per-bar logging default
 * to those required methods.
 */
package com.ss.android.article.base.feature.detail2.widget;

import org.json.JSONObject;

/**
 * What the detail screen hands on to its page when the title bar, the tool bar or the back key is
 * used: going back, the page's menu and sharing, the comments, and the bars' events to log.
 */
public interface DetailWidgetListener {

    /** The title bar's back button (as the back key, unless the page tells them apart). */
    default void handleBack() {
        handleBackPressed();
    }

    /** The system back key. */
    void handleBackPressed();

    /** The back button of the page's information layer. */
    default void handleInfoBack() {
        handleBackPressed();
    }

    /** Closes the web page the article opened in. */
    void closeWebpage();

    void showMoreMenu();

    void sharePage();

    /** The tool bar's favor button, handed to a page that favors its item itself. */
    void onFavorClick();

    /** Shares the page straight to one channel (the title bar's WeChat, QQ and timeline buttons). */
    void shareWithWay(int way);

    void openComments();

    void openCommentInput();

    void logBarEvent(String label, JSONObject extra);

    /**
     * Both per-bar log hooks fall back to logBarEvent, so a page overriding only that method still
     * gets events from both bars; override one hook to tell the bars apart.
     */
    default void logTitleBarEvent(String label, JSONObject extra) {
        logBarEvent(label, extra);
    }

    default void logToolBarEvent(String label, JSONObject extra) {
        logBarEvent(label, extra);
    }
}
