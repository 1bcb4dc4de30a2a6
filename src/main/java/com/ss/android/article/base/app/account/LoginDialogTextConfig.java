/*
 * Supplies login-dialog texts and flags to the account module through AccountConfig, using AppData
 * settings with string-resource fallbacks. loadConfig runs once, on the first call to isAutoLogin
 * or getSessionId. It copies the sync flag and button text and parses loginPageTitle JSON into
 * title maps. getValue reads titleMap without calling loadConfig, so it returns resource defaults
 * until one of those two methods has run.
 */
package com.ss.android.article.base.app.account;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.account.v2.config.AccountConfig;
import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.common.app.BaseApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录弹窗的文本
 */
public final class LoginDialogTextConfig implements AccountConfig {

    private Context appContext;
    private String confirmText;
    /**
     * Stays true until loadConfig overwrites it from AppData.
     */
    private boolean shouldShow = true; // 是否需要自动登录
    private HashMap<String, String> titleMap = new HashMap<>();
    private HashMap<String, String> quickTitleMap = new HashMap<>();
    private boolean dataLoaded;

    public LoginDialogTextConfig(final Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public final boolean isDebug() {
        return ShareConfig.isConfigured();
    }

    @Override
    public final boolean isAutoLogin() {
        loadConfig();
        return shouldShow;
    }

    @Override
    public final String getSessionId() {
        loadConfig();
        // Returns the configured register button text, or the confirm-button resource when that
        // text is empty.
        return TextUtils.isEmpty(confirmText) ? appContext.getString(R.string.account_confirm_btn_txt) : confirmText;
    }

    @Override
    public final String getValue(final String key) {
        // A null or empty key always yields the default title.
        if (TextUtils.isEmpty(key)) return appContext.getString(R.string.account_dialog_title_default);
        // Configured text has the longer app name replaced before the shorter one it contains, so
        // the full name is swapped as a whole. replaceAll takes its first argument as a regex,
        // which these plain characters match literally. Missing or empty entries fall back by key:
        // three known keys have their own resources, and all others get the default title.
        final String txt = titleMap.get(key);
        if (TextUtils.isEmpty(txt)) {
            switch (key) {
                case "title_favor":
                    return appContext.getString(R.string.account_dialog_title_favor);
                case "title_register":
                    return appContext.getString(R.string.account_dialog_title_register);
                case "title_pgc_like":
                    return appContext.getString(R.string.account_dialog_title_pgc_like);
                default:
                    return appContext.getString(R.string.account_dialog_title_default);
            }
        } else {
            // 将文案中的应用名称替换为当前应用名称
            return txt.replaceAll("每日快讯", BaseApplication.getInstance().getString(R.string.app_name))
                    .replaceAll("快讯", BaseApplication.getInstance().getString(R.string.app_name));
        }
    }

    @Override
    public final String getUserName() {
        return AppData.getInstance3().mobileByTelecom;
    }

    @Override
    public final JSONArray getAccounts() {
        return AppData.getInstance3().getAppSettings().getThirdPartyLoginConfig();
    }

    private void loadConfig() {
        // dataLoaded is set even after a JSONException, so loading happens at most once.
        if (dataLoaded) return;
        final AppData data = AppData.getInstance3();
        final int quickLogin = data.quickLogin;
        final int readWeixinName = data.readWeixinName;

        // Any nonzero setting enables auto login; only 0 disables it.
        shouldShow = data.ssSyncAfterLogin != 0;// 配置为0时为false
        final String title = data.registerPageTitle;
        confirmText = data.registerButtonText;
        final String loginPageTitle = data.loginPageTitle;
        if (!TextUtils.isEmpty(loginPageTitle)) {
            try {
                // Expects a root object whose "dialog_title" fills titleMap and whose
                // "quick_dialog_title" fills quickTitleMap. Either may be absent.
                final JSONObject jsonObject = new JSONObject(loginPageTitle);
                final JSONObject json = jsonObject.optJSONObject("dialog_title");
                if (json != null) {
                    parseTitles(json, titleMap);
                }
                final JSONObject jsonQuick = jsonObject.optJSONObject("quick_dialog_title");
                if (jsonQuick != null) {
                    parseTitles(jsonQuick, quickTitleMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dataLoaded = true;
    }

    /**
     * Copies each key's value as text, overwriting existing entries. optString turns a number into
     * its string form, so 5 becomes "5".
     */
    private static void parseTitles(final JSONObject json, final Map<String, String> out) {
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            out.put(key, json.optString(key));
        }
    }

}
