/*
 * Measures how long a page is shown and logs it as events. enterTime marks the start of a visit,
 * set in onCreate and again for each new intent, while stayTime adds up the time between each
 * onResume and the following onPause. onDestroy sends a stay_page event with both values, and for
 * stays over three seconds sends older and newer log formats as the AB settings allow. Subclasses
 * supply the category and group id, and extra fields come from the gd_ext_json intent extra.
 */
package com.ss.android.topic.stay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.JsonBuilder;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class StayTimeActivity extends BaseActivity {
    /**
     * Foreground time in milliseconds summed over resume and pause pairs; reset to zero after it
     * is logged.
     */
    private long stayTime;
    private long resumeTime;
    private long enterTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enterTime = System.currentTimeMillis();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent restarts the wall clock but keeps stayTime, so foreground time keeps adding
        // up.
        this.enterTime = System.currentTimeMillis();
        EventLogger.onEvent(this, getCategory(), "enter", getGroupId(), 0L, getExtraJson());
        super.onNewIntent(intent);
    }

    public String getCategory() {
        return "unknown";
    }

    public long getGroupId() {
        return 0L;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: resumed at 1000 ms and paused at 4500 ms adds 3500 ms.
        this.stayTime += System.currentTimeMillis() - this.resumeTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JSONObject extraJson = getExtraJson();
        // Wall time since entering, including time spent paused.
        long currentTimeMillis = System.currentTimeMillis() - this.enterTime;
        try {
            // If the put fails the event is sent without ext_value2.
            extraJson.put("ext_value2", currentTimeMillis);
        } catch (JSONException e) {
        }
        EventLogger.onEvent(this, getCategory(), "stay_page", getGroupId(), this.stayTime, extraJson);
        // Only stays longer than three seconds are reported to the page log
        if (this.stayTime > 3000L) {
            if (AppData.getInstance().getAbSettings().isAppLogOld()) {
                EventLogger.onEvent(this, "stay_page", getEnterFrom(), getGroupId(), this.stayTime, extraJson);
            }
            if (AppData.getInstance().getAbSettings().isAppLogNew()) {
                try {
                    // The newer format swaps ext_value2 for stay_time2 and adds ids; it runs after
                    // the older event was already sent with ext_value2.
                    extraJson.remove("ext_value2");
                    extraJson.put("stay_time2", currentTimeMillis);
                    extraJson.put("qid", getGroupId());
                    extraJson.put("stay_time", this.stayTime);
                    extraJson.put("group_id", getGroupId());
                } catch (JSONException e2) {
                }
                logEvent("stay_page", extraJson);
            }
        }
        this.stayTime = 0L;
    }

    public final void logEvent(String tag, JSONObject extraObj) {
        String enterFrom = getEnterFrom();
        // An empty tag logs nothing.
        if (!AppHelpers.isEmpty(tag)) {
            String categoryName = extraObj.optString("category_name");
            if (!AppHelpers.isEmpty(enterFrom)) {
                // Example: enter_from click_news with category news becomes click_category;
                // click_video with category news keeps enter_from and sets category to video;
                // click_headline is left as is.
                if (enterFrom.equals("click_" + categoryName)) {
                    enterFrom = "click_category";
                } else if (!enterFrom.equals("click_headline")) {
                    categoryName = enterFrom.replaceFirst("click_", "");
                }
            }
            JsonBuilder builder = new JsonBuilder().put("enter_from", enterFrom).put("category_name", categoryName).putAll(extraObj);
            if (AppData.getInstance().getAbSettings().isApplogStaging()) {
                builder.put("_staging_flag", Integer.valueOf(1));
            }
            AppHelpers.onEvent(tag, builder.json);
        }
    }

    /**
     * Builds a new object on each call, so changes to one result are not seen by later calls;
     * unparsable JSON yields an empty object.
     */
    public final JSONObject getExtraJson() {
        if (getIntent() == null) {
            return new JSONObject();
        }
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("gd_ext_json");
        JSONObject jSONObject = null;
        try {
            if (!TextUtils.isEmpty(stringExtra)) {
                jSONObject = new JSONObject(stringExtra);
            } else {
                jSONObject = new JSONObject();
                jSONObject.put("enter_from", intent.getStringExtra("enter_from"));
            }
        } catch (Exception e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        if (jSONObject == null) {
            return new JSONObject();
        }
        return jSONObject;
    }

    public final String getEnterFrom() {
        JSONObject extraJson = getExtraJson();
        // A missing enter_from, including one dropped because the intent had none, yields unknown.
        return extraJson != null ? extraJson.optString("enter_from", "unknown") : "unknown";
    }
}
