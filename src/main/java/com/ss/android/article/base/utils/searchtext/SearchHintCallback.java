/*
 * Parses a search hint response as JSON and calls the listener's onHintLoaded only when message is
 * "success" and data.homepage_search_suggest is non-empty. onHintLoaded takes no arguments, so
 * only the arrival of a hint is signalled.
 */
package com.ss.android.article.base.utils.searchtext;

import android.text.TextUtils;

import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for loading search hint from json
 * <br><br>
 *
 */
public final class SearchHintCallback implements Callback<String> {

    private SearchTextManager.SearchHintListener listener;

    public SearchHintCallback(SearchTextManager.SearchHintListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(SsResponse<String> response) {
        JSONObject obj = null;

        // A body that is not valid JSON ends handling without notifying the listener.
        try {
            obj = new JSONObject(response.body());
        } catch (JSONException e) {
            return;
        }

        String message = obj.optString("message");

        String searchText = "";

        if (!TextUtils.isEmpty(message) && message.equals("success")) {
            JSONObject data = obj.optJSONObject("data");

            if (data != null) {
                searchText = data.optString("homepage_search_suggest");
            }
        }

        if (!TextUtils.isEmpty(searchText)) {
            new SearchHintPlaceholder();

            //notify the listener
            if (listener != null) {
                listener.onHintLoaded();
            }

        }
    }

    /**
     * Request failures produce no call to the listener.
     */
    @Override
    public void onFailure(Throwable t) {

    }
}
