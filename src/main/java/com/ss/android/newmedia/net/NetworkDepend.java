package com.ss.android.newmedia.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.ttnet.CellPagerAdapter;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the app provides to the network library: its context and id, its events, GET requests
 * through the app's HTTP client and the library's own values, kept in the app's preferences. No
 * location, extra config servers or cookie domain are set up.
 */
public final class NetworkDepend implements CellPagerAdapter {
    private static final String PREFS = "ttnet_config";
    private static volatile NetworkDepend sInstance;

    private NetworkDepend() {
    }

    public static NetworkDepend getInstance() {
        if (sInstance == null) {
            synchronized (NetworkDepend.class) {
                if (sInstance == null) {
                    sInstance = new NetworkDepend();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    @Override
    public boolean isCronetPluginInstalled() {
        // the cronet plug-in does not ship with this build (see plugin.PluginManager)
        return false;
    }

    @Override
    public void handleAction(Context context, String source, String action) {
        EventLogger.onEvent(context, source, action);
    }

    @Override
    public void handleExtraData(Context context, JSONObject extraJson) {
    }

    @Override
    public Address getLocationAddress(Context context) {
        return null;
    }

    @Override
    public String executeGet(String url) throws Exception {
        return NetworkClient.getDefault().get(url);
    }

    @Override
    public int getAppId() {
        BaseApplication app = BaseApplication.getInstance();
        return app != null ? app.getAid() : 0;
    }

    @Override
    public void reportJsonEvent(String event, JSONObject json) {
        AppLog.onEvent(event, json);
    }

    @Override
    public int getProviderInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    @Override
    public String getProviderString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    @Override
    public void saveMapToProvider(Context context, Map<String, ?> map) {
        if (map == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.apply();
    }

    @Override
    public String getRegisterType() {
        return null;
    }

    @Override
    public String[] getConfigServers() {
        return new String[0];
    }

    @Override
    public String getCookieDomain() {
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
