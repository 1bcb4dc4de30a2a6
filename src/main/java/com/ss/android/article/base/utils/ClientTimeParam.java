/*
 * Turns the wall clock into whole seconds, dropping the milliseconds by integer division, and
 * writes them in hex: a clock of 4096 s gives "1000".
 */
package com.ss.android.article.base.utils;

/**
 * The feed request's "cp" parameter (the first commit names it by an obfuscated name under
 * Glide's package, which Glide does not hold): the client's clock at the request, in seconds,
 * as lower-case hex.
 */
public final class ClientTimeParam {
    private ClientTimeParam() {
    }

    public static String get() {
        return Long.toHexString(System.currentTimeMillis() / 1000L);
    }
}
