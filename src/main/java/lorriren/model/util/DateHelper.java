/*
 * Converts epoch milliseconds to a local Julian day number, and a Julian day to a week index by
 * integer division by seven.
 */
package lorriren.model.util;

import android.text.format.Time;

import java.util.TimeZone;

public final class DateHelper {
    /**
     * getRawOffset excludes daylight saving, and this value is read only once, at class load.
     */
    private static int timeZoneOffset = TimeZone.getDefault().getRawOffset();

    public static int getJulianDay(long millis) {
        return Time.getJulianDay(millis, (long) (timeZoneOffset / 1000));
    }

    public static int getWeeksSinceEpochFromJulianDay(int julianDay) {
        int THURSDAY_FIRST_OFFSET = 2440588 - 5;
        return (julianDay - THURSDAY_FIRST_OFFSET) / 7;
    }
}
