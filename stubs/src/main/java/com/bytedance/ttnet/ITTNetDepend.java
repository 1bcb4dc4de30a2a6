// Replaces the maker's com.bytedance.ttnet.ITTNetDepend (named CellPagerAdapter in the decompiled code;
// not served by any registry): what the network library asks of the app that hosts it (context,
// settings, events, servers).
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface ITTNetDepend {
    Context getContext();

    boolean isCronetPluginInstalled();

    void handleAction(Context context, String source, String action);

    void handleExtraData(Context context, JSONObject extraJson);

    Address getLocationAddress(Context context);

    String executeGet(String url) throws Exception;

    int getAppId();

    void reportJsonEvent(String event, JSONObject json);

    int getProviderInt(Context context, String key, int defaultValue);

    String getProviderString(Context context, String key, String defaultValue);

    void saveMapToProvider(Context context, Map<String, ?> map);

    String getRegisterType();

    String[] getConfigServers();

    String getCookieDomain();
}
