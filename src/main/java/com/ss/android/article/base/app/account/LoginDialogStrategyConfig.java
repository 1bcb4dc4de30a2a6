/*
 * Lazily turns the login-dialog strategy JSON held in AppData into DialogActionStrategy entries
 * keyed by name. load reads appData.loginDialogStrategy, takes only its "favor" object and fills
 * strategies. Later calls return at once. The two annotations have no members and are kept in
 * source only.
 */
package com.ss.android.article.base.app.account;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.article.base.app.AppData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginDialogStrategyConfig {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LOGIN_DIALOG_SCENE {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LOGIN_DIALOG_SHOW {
    }

    /**
     * Set after the first load even if the JSON was malformed, so a bad setting is never parsed
     * again.
     */
    private boolean loaded = false;
    public Context appContext;
    public AppData appData;

    /**
     * Keys come from the "favor" object; the map stays empty until load runs.
     */
    public HashMap<String, DialogActionStrategy> strategies = new HashMap<>();

    public LoginDialogStrategyConfig(Context context) {
        appContext = context.getApplicationContext();
    }

    public final void load() {
        if (loaded) return;
        // appData is assigned only here, so it is null before load is called.
        appData = AppData.getInstance3();
        final String loginDialogStrategy = appData.loginDialogStrategy;
        if (!TextUtils.isEmpty(loginDialogStrategy)) {
            try {
                final JSONObject root = new JSONObject(loginDialogStrategy);
                final JSONObject favor = root.optJSONObject("favor");
                if (favor != null) {
                    parseStrategies(favor, strategies);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loaded = true;
    }

    /**
     * Every key gets an entry, even one whose value is not an object. In that case this method
     * sets neither actionType nor actionTicks.
     */
    private static void parseStrategies(final JSONObject json, final Map<String, DialogActionStrategy> out) {
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final JSONObject jsonObject = json.optJSONObject(key);
            final DialogActionStrategy strategy = new DialogActionStrategy();
            if (jsonObject != null) {
                // optInt yields 0 when "action_type" is missing or not numeric.
                strategy.actionType = jsonObject.optInt("action_type");
                final JSONArray optJSONArray = jsonObject.optJSONArray("action_tick");
                if (optJSONArray != null) {
                    final int length = optJSONArray.length();
                    int[] arr = new int[length];
                    for (int i = 0; i < length; i++) {
                        // Elements that cannot be read as numbers become 0. For example, [5,"x"]
                        // gives {5,0}.
                        arr[i] = optJSONArray.optInt(i);
                    }
                    strategy.actionTicks = arr;
                }
            }
            out.put(key, strategy);
        }
    }
}
