package com.ss.android.article.common.api;

import android.text.TextUtils;

import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.d;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.ttnet.c.a;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.topic.wenda.WendaApiInterceptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The digg and bury that a page asks for on an item (an answer): sent as item actions to the item
 * action API on the API host; an answer with an error code fails the call with the server's tip.
 */
public final class ActionApi {
    private static ActionApi instance;

    interface ItemActionService {
        @FormUrlEncoded
        @POST
        b_2<ActionResponse> itemAction(@Url String url, @FieldMap Map<String, String> fields);
    }

    public static synchronized ActionApi getInstance() {
        if (instance == null) {
            instance = new ActionApi();
        }
        return instance;
    }

    public final void digg(String id, String detailUrl, String itemKey, d<ActionResponse> callback) {
        send("digg", id, itemKey, callback);
    }

    public final void bury(String id, String detailUrl, String itemKey, d<ActionResponse> callback) {
        send("bury", id, itemKey, callback);
    }

    private void send(String action, String id, String itemKey, d<ActionResponse> callback) {
        List<a> interceptors = Collections.singletonList(new WendaApiInterceptor());
        ItemActionService service = RetrofitUtils.a(RetrofitUtils.a(UrlUtils.buildApiUrl(""), interceptors, null),
                ItemActionService.class);
        Map<String, String> fields = new HashMap<>();
        fields.put("action", action);
        fields.put("group_id", id);
        if (!TextUtils.isEmpty(itemKey)) {
            fields.put("item_key", itemKey);
        }
        service.itemAction(AccountManager2.ACTION_URL, fields).a(callback);
    }
}
