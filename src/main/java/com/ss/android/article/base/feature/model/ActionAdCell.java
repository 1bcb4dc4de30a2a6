/*
 * Parses a call-action ad on top of AppAdTypes. It accepts the ad only as type 3 with a positive
 * creative id, and logs a feed_call event when its call button is clicked with action type 1.
 */
package com.ss.android.article.base.feature.model;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.ad.AdEventLogger;

import org.json.JSONObject;

public class ActionAdCell extends AppAdTypes {

    public int actionType;
    public String phoneNumber;
    public String btnText;
    public int mode;

    public ActionAdCell(int style) {
        super(style);
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);
        if (json != null) {
            try {
                this.actionType = json.optInt("action_type");
                this.phoneNumber = json.optString("phone_number");
                this.btnText = json.optString("btn_text");
                json.optString("alert_text");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public final boolean isValid() {
        // Replaces the parent's type-1 rule instead of calling super.isValid. A type-3 ad with
        // creativeId 7 is valid; one with creativeId 0 is not.
        return this.creativeId > 0 && this.type == 3;
    }

    public final void onCallClick(Context context, String packageName) {
        if (context == null || AppHelpers.isEmpty(packageName)) {
            return;
        }

        // Only action type 1 logs anything: label feed_call, packageName as the tag, log type 2,
        // and the ad's logExtra wrapped under log_extra.
        switch (this.actionType) {
            case 1:
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("log_extra", this.logExtra);
                    AdEventLogger.logEvent(context, "feed_call", packageName, this.creativeId, this.actionType, extra, 2);
                } catch (Exception e) {

                }
                break;
        }
    }
}
