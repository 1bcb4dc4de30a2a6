package com.bytedance.article.common.util;

/**
 * The helpers of ErrorCodeResolver for the screen's size, under the name its callers use.
 */
public final class ScreenUtils extends ErrorCodeResolver {
}
