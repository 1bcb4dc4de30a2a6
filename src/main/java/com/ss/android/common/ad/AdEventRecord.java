/*
 * Value object for one ad event plus its creation time, which AdEventLogger compares to spot the
 * same event logged twice within a short window.
 */
package com.ss.android.common.ad;

import com.ss.android.common.util.AppHelpers;

import org.json.JSONObject;

/**
 * Actual implementation of Ad event record.
 */

final class AdEventRecord {
    private String mEventName;
    private String mTag;
    private long mValue;
    private long mExtValue;
    private JSONObject mExtra;
    private long mTimestamp;

    AdEventRecord(String eventName, String tag, long value, long extValue, JSONObject extra) {
        this.mEventName = eventName;
        this.mTag = tag;
        this.mValue = value;
        this.mExtValue = extValue;
        this.mExtra = extra;
        // Creation time drives the 200 ms window in equals.
        this.mTimestamp = System.currentTimeMillis();
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof AdEventRecord) {
            AdEventRecord ar = (AdEventRecord) o;
            // extra is not compared, so events differing only in log_extra still match, provided
            // their timestamps lie within 200 ms of each other.
            if (AppHelpers.equal(mEventName, ar.mEventName) &&
                    AppHelpers.equal(mTag, ar.mTag) &&
                    mValue == ar.mValue &&
                    mExtValue == ar.mExtValue &&
                    Math.abs(mTimestamp - ar.mTimestamp) <= 200) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // Leaves out the timestamp and extra; equal records share every hashed field, so the hash
        // stays consistent with equals.
        return mEventName.hashCode() + mTag.hashCode() + (int) mValue + (int) mExtValue;
    }

    public final boolean isValid() {
        boolean result = false;

        try {
            // Valid needs a non-empty category and tag, an id of at least 1000000000 and a
            // log_extra entry; any exception while reading extra gives false.
            if (!AppHelpers.isEmpty(mEventName) && !AppHelpers.isEmpty(mTag) &&
                    mValue >= 1000000000 && mExtra != null &&
                    mExtra.get("log_extra") != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
