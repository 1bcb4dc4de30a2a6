/*
 * Parses the app's stored settings string into JSON and answers configuration queries from it.
 */
package com.ss.android.wenda.settings;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public final class WendaConfig {
    public JSONObject json;

    /**
     * Builds a new instance and parses the settings again on every call; nothing is cached.
     */
    public static WendaConfig getInstance() {
        return new WendaConfig(AppData.getInstance().wendaSettings);
    }

    /**
     * Empty or malformed input leaves json null; parse errors are only printed.
     */
    private WendaConfig(String jsonStr) {
        try {
            if (!AppHelpers.isEmpty(jsonStr)) {
                this.json = new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true both when there is no JSON and when the key is missing.
     */
    public final Boolean getShowPicture() {
        if (this.json == null) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(this.json.optBoolean("question_brow_show_picture", true));
    }
}
