/*
 * Holds the picture type, top margin and size that NoDataView.setImgOption applies; the two
 * factories differ only in the top margin they set.
 */
package com.ss.android.article.base.ui;

/**
 * 无数据视图的图片配置
 */

public final class NoDataImageFactory {
    NoDataViewFactory.ImgType imgType;
    int topMargin = -1;
    /**
     * -1 means unset; setImgOption applies the size only when both height and width are positive.
     */
    int height = -1;
    int width = -1;

    private NoDataImageFactory() {

    }

    /**
     * 图片顶部边距为 0
     *
     * @param imgType 图片类型
     */
    public static NoDataImageFactory withImage(NoDataViewFactory.ImgType imgType) {
        NoDataImageFactory option = new NoDataImageFactory();
        option.imgType = imgType;
        option.topMargin = 0;
        return option;
    }

    /**
     * 不修改图片顶部边距
     *
     * @param imgType 图片类型
     */
    public static NoDataImageFactory withImageNoMargin(NoDataViewFactory.ImgType imgType) {
        NoDataImageFactory option = new NoDataImageFactory();
        option.imgType = imgType;
        return option;
    }
}
