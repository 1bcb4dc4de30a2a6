/*
 * A holder, never instantiated, for the enum of pictures shown on an empty page.
 */
package com.ss.android.article.base.ui;

/**
 * The kinds of picture a NoDataView shows (see NoDataView.setImgOption).
 */
public final class NoDataViewFactory {

    private NoDataViewFactory() {
    }

    public enum ImgType {
        NOT_NETWORK,
        NOT_FAVORITE,
        NOT_FOUND,
        DELETE_ARTICLE
    }
}
