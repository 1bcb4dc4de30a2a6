/*
 * One method that takes each log entry as a JSONObject.
 */
package com.bytedance.common.plugin.interfaces.videocache;

import org.json.JSONObject;

/** Takes the video cache plug-in's log entries. */
public interface IReportCallback {
    void report(JSONObject logObj);
}
