/*
 * Routes ad analytics events: every overload funnels into the eight-argument logEvent. In local
 * test or dev environments that method first warns about duplicate or malformed events. It then
 * reports a count event, named from the ad placement, whose status number packs what was wrong
 * with the ad id, log_extra and tag. Finally it forwards the event to EventLogger. The only shared
 * state is lastEvent, kept for duplicate detection.
 */
package com.ss.android.common.ad;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.action.EventReporter;
import com.ss.android.common.R;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventLogger {
    /**
     * Most recent record that passed AdEventRecord.isValid, so a duplicate is flagged only against
     * the immediately preceding valid event.
     */
    private static AdEventRecord lastEvent = null;

    public static void logEvent(Context context, String adTag, String tag,
                                long adId, String logExtra) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("log_extra", logExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also passes extValue 0, and label 2 maps to ad_event_feed in the switch below.
        logEvent(context, adTag, tag, adId, 0, extra, 2); // default to be from feed
    }

    public static void logEvent(Context context, String category, String tag,
                                long adId, long extValue, String logExtra, int label) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("log_extra", logExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Event type defaults to "umeng", which the eight-argument form passes through to
        // EventLogger unchanged.
        logEvent(context, "umeng", category, tag, adId, extValue, extra, label);
    }

    public static void logEvent(Context context, String category, String tag,
                                long adId, long extValue, JSONObject extra, int label) {
        logEvent(context, "umeng", category, tag, adId, extValue, extra, label);
    }

    /** logEvent under the name the feed's and the video's ad views use. */
    public static void onEvent(Context context, String category, String tag,
                               long adId, long extValue, JSONObject extra, int label) {
        logEvent(context, category, tag, adId, extValue, extra, label);
    }

    /** logEvent with the ad's log_extra, under the names the ad views use. */
    public static void onEventWithLogExtra(Context context, String category, String tag,
                                           long adId, long extValue, String logExtra, int label) {
        logEvent(context, category, tag, adId, extValue, logExtra, label);
    }

    public static void logEventWithLogExtra(Context context, String category, String tag,
                                            long adId, long extValue, String logExtra, int label) {
        logEvent(context, category, tag, adId, extValue, logExtra, label);
    }

    public static void logEvent(Context context, String eventType, String category, String tag,
                                long adId, long extValue, JSONObject extra, int label) {
        // A null context drops the event entirely: no debug checks, no count report and no
        // forwarding.
        if (context == null) {
            return;
        }

        try {
            if (isDebugMode()) {
                AdEventRecord record = new AdEventRecord(category, tag, adId, extValue, extra);
                // Records match when category, tag, ad id and ext value are equal and both were
                // created within 200 ms, so the same call repeated in quick succession triggers
                // the warning.
                if (lastEvent != null && lastEvent.equals(record)) {
                    String logExtra = "";
                    if (extra != null) {
                        // If log_extra is absent, get throws; the outer catch then skips the count
                        // report, but the event is still forwarded below.
                        logExtra = (String) extra.get("log_extra");
                    }

                    AppHelpers.warnAdEvent(context, context.getString(R.string.debug_waring_duplicated_event,
                            category, tag, String.valueOf(adId), String.valueOf(extValue), logExtra));
                }

                // only records with ad id and log extra are kept for duplicate detection
                if (record.isValid()) {
                    lastEvent = record;
                }
            }

            String eventLabel = "";
            // Label to count-event name: 1 detail, 2 feed, 3 splash, 4 web, 5 landing, anything
            // else unknown.
            switch (label) {
                case 2:
                    eventLabel = "ad_event_feed";
                    break;
                case 1:
                    eventLabel = "ad_event_detail";
                    break;
                case 3:
                    eventLabel = "ad_event_splash";
                    break;
                case 4:
                    eventLabel = "ad_event_web";
                    break;
                case 5:
                    eventLabel = "ad_event_landing";
                    break;
                default:
                    eventLabel = "ad_event_unknown";
                    break;
            }

            // Bit 4 marks a bad ad id, bit 1 a missing log_extra, and the tens digit the action
            // taken from the tag; e.g. adId 5, no log_extra, tag "ad_show" gives 4 | 1 = 5, plus 1
            // * 10 = 15.
            int status = 0;
            // Ids up to one billion, including zero and negatives, set the bad-id bit.
            if (adId <= 1e9) {
                status |= 0x4;

                if (isDebugMode()) {
                    // Web events (label 4) skip the debug warnings but still get the status bits.
                    if (label != 4) {
                        if (adId <= 0) {
                            AppHelpers.warnAdEvent(context, context.getString(
                                    R.string.debug_waring_no_adid, category, tag));
                        } else {
                            AppHelpers.warnAdEvent(context, context.getString(
                                    R.string.debug_waring_adid_error, category, tag, String.valueOf(adId)));
                        }
                    }

                }
            }

            // A null extra, a missing key or an empty string all count as missing log_extra.
            if (extra == null || !extra.has("log_extra") || AppHelpers.isEmpty(extra.getString("log_extra"))) {
                status |= 0x1;

                if (isDebugMode()) {
                    if (label != 4) {
                        AppHelpers.warnAdEvent(context, context.getString(
                                R.string.debug_waring_no_log_extra, category, tag, String.valueOf(adId)));
                    }
                }
            }

            if (!AppHelpers.isEmpty(tag)) {
                int indicator = 0;
                // "show" is tested first, so a tag containing both words counts as a show (1); a
                // tag with neither leaves the tens digit at 0.
                if (tag.contains("show")) {
                    indicator = 1;
                } else if (tag.contains("click")) {
                    indicator = 2;
                }

                status += indicator * 10;
            }

            EventReporter.reportCountEvent(eventLabel, status, null);

        } catch (Throwable t) {
            // Failures in the checks or the report are only printed, so they never block the
            // forwarding below.
            t.printStackTrace();
        }

        // Outside the try, so the event reaches EventLogger with the original eventType and extra
        // whatever happened above.
        EventLogger.onEvent(context, eventType, category, tag, adId, extValue, extra);
    }

    /**
     * True only for the local_test or local_dev environment; any exception, such as a missing
     * application instance, yields false.
     */
    private static boolean isDebugMode() {
        try {
            String env = BaseApplication.getInstance().getEnvironment();
            return "local_test".equals(env) || "local_dev".equals(env);
        } catch (Exception e) {
        }
        return false;
    }

}
