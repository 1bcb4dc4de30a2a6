/*
 * Carries the title text that NoDataView.setTextOption shows; null or empty text hides the title.
 */
package com.ss.android.article.base.ui;

/**
 * 创建文案Factory
 */

public final class NoDataTextFactory {
    String text;

    private NoDataTextFactory() {
    }

    public static NoDataTextFactory withText(String text) {
        NoDataTextFactory factory = new NoDataTextFactory();
        factory.text = text;
        return factory;
    }
}
