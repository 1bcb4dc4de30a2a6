/*
 * Declares only the CtrlFlag switches that a controller receives as an EnumSet in
 * IVideoController.initMediaView.
 */
package com.ss.android.article.base.feature.video;

/** A video's media view, with the switches its controller creates it with. */
public interface IMediaViewLayout {

    enum CtrlFlag {
        fixedSize,
        hideCloseBtn,
        alwayShowBackBtn,
        alwayShowMediaView,
        onVideoTab
    }
}
