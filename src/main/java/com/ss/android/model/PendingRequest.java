/*
 * Holds one queued HTTP request waiting to be sent, with its target, method, body and retry count.
 * Equality and hashing use only type, key and time, so url or retryCount can change without
 * altering its identity in sets or maps.
 */
package com.ss.android.model;

import com.bytedance.common.utility.Logger;

public final class PendingRequest {

    public final int type;
    public final String key;
    public final long time;
    public String url;
    /**
     * BatchActionService sends the request as a POST with form fields when this is 1, and as a GET
     * for any other value.
     */
    public int requestMethod;
    public String entityJson;
    public String extraJson;
    /**
     * BatchActionService raises this after each failed send and deletes the request once it
     * exceeds 5.
     */
    public int retryCount;

    public PendingRequest(int type, String key, long time) {
        this.type = type;
        this.key = key;
        this.time = time;
        if (key == null) {
            Logger.warn("key is null");
        }
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{ ");
        builder.append("mType:").append(type);
        builder.append("; mKey:").append(key);
        builder.append("; mUrl:").append(url);
        builder.append("; mRequestMethod:").append(requestMethod);
        builder.append("; mEentityJson:").append(entityJson);
        builder.append("; mExtraJson:").append(extraJson);
        builder.append("; mTime:").append(time);
        builder.append("; retry_count:").append(retryCount);
        builder.append(" }");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        PendingRequest other = (PendingRequest) obj;
        // key is dereferenced here and in hashCode, so both need a non-null key; the constructor
        // only logs when it is null.
        return type == other.type && time == other.time && key.equals(other.key);
    }

    @Override
    public final int hashCode() {
        int hc = type;
        hc = hc * 31 + key.hashCode();
        // Folds the 64-bit time into 32 bits by xoring its two halves, the same way Long.hashCode
        // does.
        hc = hc * 31 + (int) (time ^ (time >>> 32));
        return hc;
    }
}
