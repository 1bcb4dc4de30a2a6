/*
 * Formats epoch milliseconds as ISO 8601-style strings. It keeps one SimpleDateFormat per thread
 * because SimpleDateFormat instances must not be shared across threads.
 */
package com.ss.android.bling.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IsoDateFormat {
  private static final ThreadLocal<SimpleDateFormat>
      isoFormat =
      new ThreadLocal() {
        protected final SimpleDateFormat initialValue() {
          // SSSSSS pads the millisecond count to six digits, so 123 ms prints as 000123; Z prints
          // the zone offset in the form +0800.
          return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.getDefault());
        }
      };
  private static final ThreadLocal<SimpleDateFormat>
      isoFormatWithOutMS =
      new ThreadLocal() {
        protected final SimpleDateFormat initialValue() {
          return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        }
      };

  public static synchronized String formatIso8601(long time) {
    SimpleDateFormat format = isoFormat.get();
    return format.format(new Date(time));
  }
}
