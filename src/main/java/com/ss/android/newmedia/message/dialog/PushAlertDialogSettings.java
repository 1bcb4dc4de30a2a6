/*
 * Holds the server settings for push alert dialogs in a single shared instance that is created
 * lazily. A caller stores the raw JSON text in alertDialogSettings and then calls parseSettings,
 * which turns it into the two display flags. Until a parse succeeds, the normal pop dialog is
 * shown and the old dialog style is not.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Push弹框服务端配置
 */
public final class PushAlertDialogSettings {
    /**
     * Created only inside the synchronized getInstance, so concurrent first calls still yield one
     * object.
     */
    private static PushAlertDialogSettings instance;

    public String alertDialogSettings;
    public boolean showNormalPopDialog;
    public boolean showOldPushDialog;

    private PushAlertDialogSettings(Context context) {
        alertDialogSettings = "";
        showNormalPopDialog = true;
        showOldPushDialog = false;
        context.getApplicationContext();
    }

    /**
     * 获取弹框配置单例对象
     */
    public static synchronized PushAlertDialogSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PushAlertDialogSettings(context);
        }
        return instance;
    }

    /**
     * 解析弹框服务端配置逻辑
     */
    public final void parseSettings() {
        // A null or empty settings string leaves both flags at their current values.
        if (TextUtils.isEmpty(alertDialogSettings)) {
            return;
        }

        new StringBuilder("mPushAlertDialogSetting = ").append(alertDialogSettings);
        JSONObject data;
        try {
            // If the text is not valid JSON, the constructor throws before any flag is written, so
            // the earlier values survive. For valid JSON, a missing key reads as 0, which means
            // false: parsing "{}" turns showNormalPopDialog from true to false.
            data = new JSONObject(alertDialogSettings);
            //一般弹框自动消失时间，单位毫秒，默认六秒（读取后未使用）
            int dialogInterval = data.optInt("normal_dialog_auto_dismiss_time", 6 * 1000);
            //是否展示普通新消息通知弹框
            showNormalPopDialog = data.optInt("is_show_normal_push_pop_dialog", 0) > 0;
            //是否展示旧弹框样式
            showOldPushDialog = data.optInt("is_show_old_push_dialog", 0) > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
