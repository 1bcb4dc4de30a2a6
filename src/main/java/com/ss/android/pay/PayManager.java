/*
 * Process-wide singleton that checks a parsed pay request, builds the matching task and registers
 * it. createTask chooses the WeChat or the Alipay task and sets currentTask; WeChat tasks are also
 * keyed by prepay id in tasks. removeTask drops a task from both places.
 */
package com.ss.android.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the pay task for a server pay request and keeps the running ones: the last one made, and
 * the WeChat ones by prepay id, so that WeChat's answer finds its task.
 */
public final class PayManager {
    private static PayManager instance;
    public PayTask currentTask;
    public final Map<String, PayTask> tasks = new HashMap<>();

    /**
     * The instance is created lazily under the class lock.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * The request's trade "way" picks the pay app: 1 (the default PayInfo reads) is WeChat, 2 is
     * Alipay; any other way is unsupported.
     */
    public final PayTask createTask(Activity activity, IWXAPI wxApi, String request, PayCallback callback) throws PayException {
        PayInfo payInfo = PayInfo.parse(request);
        AbstractPayTask task;
        if (payInfo.payWay == 1) {
            // The checks run in order (app installed, API level, then prepay id), so a missing app
            // is reported before an old one.
            if (wxApi == null || !wxApi.isWXAppInstalled()) {
                throw new WXNotInstalledException();
            }
            if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                throw new UnsupportedPayException();
            }
            if (TextUtils.isEmpty(payInfo.prepayId)) {
                throw new PayException(R.string.error_param);
            }
            task = new WxPayTask(wxApi, payInfo, callback);
            // A second task with the same prepay id replaces the first one in the map.
            tasks.put(payInfo.prepayId, task);
        } else if (payInfo.payWay == 2) {
            if (activity == null) {
                throw new UnsupportedPayException();
            }
            task = new AlipayTask(activity, payInfo, callback);
        } else {
            throw new UnsupportedPayException();
        }
        // currentTask always points to the newest task created, so an older task loses that slot.
        currentTask = task;
        return task;
    }

    final synchronized void removeTask(PayTask task) {
        // Clears currentTask only when it is this task, so removing an older task keeps a newer
        // current one.
        if (currentTask == task) {
            currentTask = null;
        }
        // values().remove drops the first entry holding this task; Alipay tasks are never put in
        // the map, so for them nothing is removed here.
        tasks.values().remove(task);
    }
}
