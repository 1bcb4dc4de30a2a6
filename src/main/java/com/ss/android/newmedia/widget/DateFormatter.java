/*
 * Turns a millisecond timestamp into a short age label: the "now" text, whole minutes, whole hours
 * within today, or an MM-dd HH:mm date. The unit strings are read from resources once, in the
 * constructor, and every call reuses one Date, Calendar and SimpleDateFormat instead of allocating
 * new ones.
 */
package com.ss.android.newmedia.widget;

import android.content.Context;

import com.ss.android.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
    private static DateFormatter instance;
    private String minuteUnit, hourUnit, nowText;
    private Date date;
    private Calendar calendar;

    public DateFormatter(Context context) {
        minuteUnit = context.getString(R.string.ss_time_minute);
        hourUnit = context.getString(R.string.ss_time_hour);
        nowText = context.getString(R.string.ss_time_now);
        date = new Date();
        calendar = Calendar.getInstance();
    }
    public static DateFormatter getInstance(Context context) {
        if (instance == null) {
            synchronized (DateFormatter.class) {
                if (instance == null) {
                    // Stores the application context, so the singleton never holds on to the
                    // caller's activity.
                    instance = new DateFormatter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    public final String formatRelativeTime(long timeMs) {
        long now = System.currentTimeMillis();
        // Whole seconds elapsed; a timestamp in the future gives a negative value and so falls
        // into the "now" case.
        long seconds = (now - timeMs) / 1000;
        if (seconds < 60) {
            return nowText;
        } else if (seconds < 3600) {
            return (seconds / 60) + minuteUnit;
        } else if (seconds < 86400 && timeMs >= getStartOfDay(now)) {
            return (seconds / 3600) + hourUnit;
        } else {
            date.setTime(timeMs);
            return dateFormat.format(date);
        }
    }
    private long getStartOfDay(long timeMs) {
        Calendar c = calendar;
        c.setTimeInMillis(timeMs);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

}
