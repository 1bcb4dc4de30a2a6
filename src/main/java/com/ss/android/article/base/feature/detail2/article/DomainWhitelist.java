/*
 * Supplies a list of host names, built on the first call and then returned as the same list object
 * every time.
 */
package com.ss.android.article.base.feature.detail2.article;

import android.text.TextUtils;

import com.ss.android.article.base.app.AppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class DomainWhitelist {
    private static boolean initialized = false;
    private static List<String> domains = new ArrayList();

    public static List<String> getDomains() {
        if (!initialized) {
            // Set before parsing, so a JSON error is not retried on later calls, and any hosts
            // added before the error are kept.
            initialized = true;
            String tmcDomains = AppData.getInstance().getTemaiUrlList();
            if (!TextUtils.isEmpty(tmcDomains)) {
                try {
                    JSONArray array = new JSONArray(tmcDomains);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        domains.add(array.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Used only when the configured string is null or empty. A non-empty string such
                // as "[]" parses to zero entries and leaves the list empty instead.
                domains.add("www.shop.example");
                domains.add("shop.alpha.example");
                domains.add("shop.beta.example");
            }
        }
        return domains;
    }
}
