/*
 * Parses and formats timestamps in an ISO-like pattern with a numeric zone offset. It uses one
 * SimpleDateFormat per thread because that class is not thread-safe.
 */
package lorriren.model.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IsoDateUtils {
    private static final ThreadLocal<SimpleDateFormat> ISO_DATE_PARSER = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.getDefault());
        }
    };
    private static final ThreadLocal<SimpleDateFormat> ISO_WITHOUT_MILLIS_DATE_PARSER = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        }
    };

    public static long fromIsoDateFormat(String isoDate) {
        long timestamp = 0;
        // Null, empty or unparseable input all give 0.
        if (isoDate == null || isoDate.length() == 0) {
            return 0;
        }
        try {
            // Six fractional digits are first cut to three, because the parser reads the fraction
            // as milliseconds: "12.123456+0800" becomes "12.123+0800" and parses as 123 ms instead
            // of 123456 ms.
            timestamp = ISO_DATE_PARSER.get().parse(isoDate.replaceFirst("(\\.\\d{3})\\d{3}(?!\\d)", "$1")).getTime();
        } catch (Exception e) {
            try {
                // Fallback for strings that have no fractional seconds.
                timestamp = ISO_WITHOUT_MILLIS_DATE_PARSER.get().parse(isoDate).getTime();
            } catch (Exception e2) {
            }
        }
        return timestamp;
    }

    public static synchronized String toIsoDateFormat(long timestamp) {
        return ISO_DATE_PARSER.get().format(new Date(timestamp));
    }

    private IsoDateUtils() {
    }
}
