/*
 * A singleton, created on first use, that turns the forum settings string into report options.
 */
package com.ss.android.article.common.forum;

import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.activity.report.ReportOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The forum's settings (the app setting "forum_settings", a JSON object).
 */
public class ForumModel {
    private static ForumModel instance;

    public static synchronized ForumModel getInstance() {
        if (instance == null) {
            instance = new ForumModel();
        }
        return instance;
    }

    /**
     * The reasons offered when a post is deleted: the settings' "report_options" array, each
     * {type, text} like the app's other report options; empty when the settings hold none.
     */
    public List<ReportOption> parseReportOptions(String forumSettings) {
        // Always returns a list: a string that is not a JSON object, or a report_options that is
        // not an array, throws inside the try and leaves the list empty.
        List<ReportOption> options = new ArrayList<>();
        try {
            JSONObject settings = new JSONObject(forumSettings);
            if (settings.has("report_options")) {
                // The array is turned back into text because the shared parser takes a string and
                // fills the list it is given.
                AbstractAppData.parseReportOptions(settings.getJSONArray("report_options").toString(), options);
            }
        } catch (Exception e) {
        }
        return options;
    }
}
