/*
 * A single-method listener whose argument is true on entering full screen and false on leaving.
 */
package com.ss.android.article.base.feature.video;

/** Is told when the playing video enters or leaves full screen. */
public interface IVideoFullscreen {

    void onFullscreen(boolean isFullscreen);
}
