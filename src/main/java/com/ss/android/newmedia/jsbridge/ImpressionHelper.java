/*
 * Accumulates visible time in impressionTime from a startTime mark until flush(); callers set
 * startTime when showing starts and may also fill impressionTime or impressions directly, as the
 * fields are public. flush() folds the running interval in, reports the total to
 * AbstractAppData.onImpressionTime and empties the list.
 */
package com.ss.android.newmedia.jsbridge;

import android.content.Context;

import com.ss.android.newmedia.AbstractAppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Collects the time pages are shown and the impressions they report; flush() hands the time
 * gathered since the last flush to the app data and drops the collected impressions.
 */
public final class ImpressionHelper {
    final Context context;
    public final AbstractAppData appData;
    public long impressionTime;
    public long startTime;
    public final List<JSONObject> impressions = new ArrayList<JSONObject>();

    public ImpressionHelper(Context context, AbstractAppData appData) {
        this.context = context;
        this.appData = appData;
    }

    public void flush() {
        long now = System.currentTimeMillis();
        // A startTime of 0 means no running interval. Otherwise the span is added and the mark
        // moves to now, so it keeps running without being counted twice: started at 1000 and
        // flushed at 4000, it adds 3000 and restarts from 4000.
        if (startTime > 0L) {
            impressionTime += now - startTime;
            startTime = now;
        }
        // Nothing is reported when no time was gathered.
        if (impressionTime > 0L) {
            appData.onImpressionTime(impressionTime);
            impressionTime = 0L;
        }
        impressions.clear();
    }
}
