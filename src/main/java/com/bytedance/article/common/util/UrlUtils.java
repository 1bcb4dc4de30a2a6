package com.bytedance.article.common.util;

/**
 * The helpers of ErrorCodeResolver for which strings are web URLs, under the name its callers use.
 */
public final class UrlUtils extends ErrorCodeResolver {
}
