package com.bytedance.article.common.util;

/**
 * The helpers of ErrorCodeResolver for the error code of a failed request, under the name its callers use.
 */
public final class ErrorCodeUtils extends ErrorCodeResolver {
}
