/*
 * Adds the app's common query parameters to URLs loaded in this browser fragment when the URL's
 * host is on a configured list. Both onPrepare, for the initial mUrl, and loadUrl pass URLs
 * through appendCommonParams. It appends the parameters before any fragment and marks the URL so
 * that a second pass leaves it alone.
 */
package com.ss.android.article.base.feature.category.activity;

import android.net.Uri;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.browser.BrowserFragment;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public final class CategoryWebFragment extends BrowserFragment {
    @Override
    protected final void onPrepare() {
        this.mUrl = appendCommonParams(this.mUrl);
        super.onPrepare();
    }

    @Override
    public final void loadUrl(String str, boolean z) {
        super.loadUrl(appendCommonParams(str), z);
    }

    /**
     * Returns the URL unchanged when it is empty, the feature is off, the host list is empty or
     * unparsable, or no entry matches. A parse error of the list is printed, and the original
     * string is returned.
     */
    public static String appendCommonParams(String str) {
        if (!AppHelpers.isEmpty(str)) {
            AppData appData = AppData.getInstance3();
            if (appData.isWebViewCommonQueryEnable) {
                try {
                    String hostListJson = appData.webViewCommonQueryHostList;
                    List arrayList = new ArrayList();
                    if (!AppHelpers.isEmpty(hostListJson)) {
                        JSONArray jSONArray = new JSONArray(hostListJson);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            arrayList.add(jSONArray.optString(i));
                        }
                    }
                    if (arrayList.size() > 0) {
                        boolean hostMatched = false;
                        // A URL without a host never matches.
                        String host = Uri.parse(str).getHost();
                        if (!AppHelpers.isEmpty(host)) {
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                if (hostMatches(host, (String) it.next())) {
                                    hostMatched = true;
                                    break;
                                }
                            }
                        }
                        // The common_params_tag marker, appended along with the parameters, stops
                        // a URL from receiving them twice.
                        if (hostMatched && !str.contains("common_params_tag")) {
                            String fragment = "";
                            // The fragment is cut off and reattached after the new parameters, so
                            // the parameters land in the query.
                            int hashIndex = str.indexOf('#');
                            if (hashIndex >= 0) {
                                fragment = str.substring(hashIndex);
                                str = str.substring(0, hashIndex);
                            }
                            // A '?' after index 0 means a query already exists, so the parameters
                            // continue it with '&'.
                            if (str.indexOf(63) > 0) {
                                str = str + "&";
                            } else {
                                str = str + "?";
                            }
                            List arrayList2 = new ArrayList();
                            NetworkUtils.addCommonParams(arrayList2);
                            arrayList2.add(new HttpParam("common_params_tag", "common_params_tag"));
                            str = str + NetworkUtils.encodeParams(arrayList2) + fragment;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Matches a host against a domain entry, ignoring case and one leading dot. Host m.b.c matches
     * both b.c and .b.c, but host xb.c does not match b.c, since the suffix must follow a dot. An
     * empty entry never matches.
     */
    private static boolean hostMatches(String host, String domain) {
        if (AppHelpers.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return h.equals(d) || h.endsWith("." + d);
    }
}
