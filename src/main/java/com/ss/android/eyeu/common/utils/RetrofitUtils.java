/*
 * Declares the compression types, each with a fixed integer code kept in nativeInt.
 */
package com.ss.android.eyeu.common.utils;

import java.util.HashMap;

public final class RetrofitUtils {

  static {
    new HashMap<>();
    new HashMap<>();
  }

  public enum CompressType {
    NONE(0),
    GZIP(1),
    DEFLATER(2);

    final int nativeInt;

    CompressType(int nativeInt) {
      this.nativeInt = nativeInt;
    }
  }
}
