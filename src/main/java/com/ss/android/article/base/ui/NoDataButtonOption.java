/*
 * Holds the retry button and its top margin for NoDataView.setButtonOption; the default margin of
 * -1 leaves the layout's own margin in place.
 */
package com.ss.android.article.base.ui;

/**
 * 无数据视图的按钮配置
 */
public final class NoDataButtonOption {
    RetryButtonItem button;
    int topMargin = -1;

    private NoDataButtonOption() {

    }

    public static NoDataButtonOption withButton(RetryButtonItem button) {
        NoDataButtonOption option = new NoDataButtonOption();
        option.button = button;
        return option;
    }
}
