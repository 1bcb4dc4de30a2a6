/*
 * Background thread that asks the server to log out and reports to AccountManager2's main-thread
 * handler. A body whose "message" is "success" sends 1017. Anything else sends 1018, with the
 * error code in arg1 and the server's description, or an empty string, in obj.
 */
package com.ss.android.account;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

public final class LogoutTask extends CancelableThread
{
    private AccountManager2 manager;
    
    public LogoutTask(AccountManager2 manager, String name, IRequest.Priority priority) {
        super(name, priority);
        this.manager = manager;
    }
    
    @Override
    public final void run() {
        AccountManager2 am = this.manager;
        Object jsonObject;
        // Stays 18 when the body is empty or carries no data object; a throw replaces it with the
        // delegate's mapping of the exception.
        int errCode = 18;
        String errTips = "";
        try {
            String response = NetworkUtils.executeGet(1024, new StringBuilder(AccountManager2.logoutUrl).toString());
            if(!AppHelpers.isEmpty(response)) {
                jsonObject = new JSONObject(response);
                // getString throws when "message" is missing, which lands in the catch.
                if ("success".equals(((JSONObject)jsonObject).getString("message"))) {
                    // logout succeeded
                    am.handler.sendEmptyMessage(1017);
                    return;
                }
                jsonObject = ((JSONObject)jsonObject).optJSONObject("data");
                if (jsonObject != null) {
                    errCode = ((JSONObject)jsonObject).optInt("error_code");
                    errTips = ((JSONObject)jsonObject).optString("description");
                }
            }
        } catch (Throwable th) {
            Context context = am.appContext;
            errCode = AccountDelegateProxy.getInstance().getErrorCode(context, th);
        }
        // logout failed
        Message message = am.handler.obtainMessage(1018);
        message.arg1 = errCode;
        message.obj = errTips;
        am.handler.sendMessage(message);
    }
}
