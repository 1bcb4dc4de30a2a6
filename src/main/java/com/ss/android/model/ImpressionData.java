/*
 * A mutable holder that groups a list's impressions with its session id and an extra string.
 */
package com.ss.android.model;

import org.json.JSONArray;

/**
 * The impressions recorded for one list (key name and list type) within one session.
 */
public final class ImpressionData {
    public String keyName;
    public int listType;
    public long sessionId;
    public JSONArray impressions;
    public String extra;
}
