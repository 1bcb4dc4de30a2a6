/*
 * Eager singleton with no state: the one instance is built when the class loads, and the private
 * constructor stops others from being made.
 */
package com.bytedance.article.common.helper;

/**
 * The shared helper the ad presenters look up when they are made.
 */
public final class CommonHelper {
    private static final CommonHelper instance = new CommonHelper();

    private CommonHelper() {
    }

    public static CommonHelper getInstance() {
        return instance;
    }
}
