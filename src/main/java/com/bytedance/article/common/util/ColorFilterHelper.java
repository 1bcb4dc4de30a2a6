package com.bytedance.article.common.util;

/**
 * The helpers of ErrorCodeResolver for the night-mode image filter, under the name its callers use.
 */
public final class ColorFilterHelper extends ErrorCodeResolver {
}
