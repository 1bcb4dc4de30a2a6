/*
 * Gives callers the page's one player through getVideoController, with initVideoView to create it
 * when it is missing and isStreamTab to tell which tab the page shows.
 */
package com.ss.android.article.base.feature.video;

/** A page (activity) that holds a video player for the cells it shows. */
public interface IVideoControllerContext {

    IVideoController getVideoController();

    /** Makes the page's player (its controller and media view) when it has none yet. */
    void initVideoView();

    /** Whether the page shows the video stream tab. */
    boolean isStreamTab();
}
