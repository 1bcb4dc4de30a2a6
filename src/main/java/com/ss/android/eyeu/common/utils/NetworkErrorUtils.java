/*
 * Maps a network failure to a small integer error code by testing the throwable's type in a fixed
 * order, so that specific exception classes are matched before the broader IOException that they
 * extend.
 */
package com.ss.android.eyeu.common.utils;

import android.graphics.ColorMatrixColorFilter;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public final class NetworkErrorUtils {

  static {
    new ColorMatrixColorFilter(new float[]{
        0.5f, 0, 0, 0, 0
        , 0, 0.5f, 0, 0, 0
        , 0, 0, 0.5f, 0, 0
        , 0, 0, 0, 1, 0
    });
  }

  public static int toErrorCode(final Throwable throwable) {
    int statusCode;
    // Timeout checks come first because both timeout exceptions are IOException subtypes and would
    // otherwise fall into the generic I/O branch at the end.
    if (throwable instanceof ConnectTimeoutException) {
      statusCode = 13;
    } else if (throwable instanceof SocketTimeoutException) {
      statusCode = 14;
    } else if (throwable instanceof SocketException) {
      statusCode = 15;
      new StringBuilder("api socket exception: ").append(throwable);
    } else if (throwable instanceof SSLPeerUnverifiedException) {
      statusCode = 21;
      new StringBuilder("api ssl exception: ").append(throwable);
    } else if (throwable instanceof HttpResponseException) {
      HttpResponseException httpException = ((HttpResponseException) throwable);
      // A 503 response gives 19, and any other HTTP status, for example 500 or 404, gives 16.
      if (httpException.getStatusCode() == 503) {
        statusCode = 19;
      } else {
        statusCode = 16;
      }
      new StringBuilder("server error: ").append(throwable);
    } else if (throwable instanceof IOException) {
      statusCode = 15;
      new StringBuilder("api io exception: ").append(throwable);
    } else {
      // Also taken for a null throwable, since instanceof is false for null, so null maps to 18.
      statusCode = 18;
      new StringBuilder("api exception: ").append(throwable);
    }
    return statusCode;
  }

}
