/*
 * Lets code read an error code and a tip from any response type that implements it.
 */
package com.ss.android.article.common.http;

/**
 * An API answer that carries the server's error code and the tip to show for it.
 */
public interface ErrorResponse {
    int getErrorCode();

    String getErrorTips();
}
