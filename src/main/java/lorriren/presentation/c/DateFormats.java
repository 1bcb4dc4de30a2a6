/*
 * Builds two Time objects, a Date and a set of SimpleDateFormat patterns without storing any of
 * them, so the class keeps no state. The static block runs once, when the class is first used, and
 * initFormats can be called any number of times with the same effect.
 */
package lorriren.presentation.c;

import android.content.Context;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormats {

  static {
    new Time();
    new Time();
    new Date();
  }

  // Creates the date formats; the instances are not kept.
  public static void initFormats(Context context) {
    // The context must not be null, since getApplicationContext is called on it before any format
    // is built.
    context.getApplicationContext();
    new SimpleDateFormat("yyyy\u5e74M\u6708d\u65e5", Locale.getDefault());
    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    new SimpleDateFormat("yyyy.M.d", Locale.getDefault());
    new SimpleDateFormat("M\u6708d\u65e5", Locale.getDefault());
    new SimpleDateFormat("HH:mm", Locale.getDefault());
    new SimpleDateFormat("yyyy\u5e74M\u6708d\u65e5 HH:mm", Locale.getDefault());
    new SimpleDateFormat("yyyy", Locale.getDefault());
    TimeZone.getDefault().getRawOffset();
    // Unlike the patterns above, these two use the constructor without an explicit locale.
    new SimpleDateFormat("M");
    new SimpleDateFormat("d");
  }
}
