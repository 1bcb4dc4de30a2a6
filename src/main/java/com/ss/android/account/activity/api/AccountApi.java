/*
 * Runs account server requests on their own threads and reports back through a WeakHandler. Each
 * task names its URL and form fields, and ApiTask.run posts them and reads the JSON answer. On
 * success it lets the task parse the data; otherwise it fills the task's CaptchaResult. Either way
 * it sends that same result object as the message. A caller starts a task with start(), then reads
 * errorCode, captcha and, for a login, authResult in its handler.
 */
package com.ss.android.account.activity.api;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountUrls;
import com.ss.android.account.social.PlatformAuthTask;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The mobile account requests to the account server (AccountUrls): sending a verification code
 * and logging in with it. Each task answers its handler with what 10 and its response on
 * success, or what 11 and a CaptchaResult holding the server's error (and a captcha to enter when
 * the server asks for one).
 */
public final class AccountApi {
    /**
     * Held weakly, so this object does not keep the context from being collected.
     */
    public final WeakReference<Context> contextRef;

    public AccountApi(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * The failure of a request; captchaType is the request type the captcha is asked for.
     */
    public abstract static class CaptchaResult {
        public int errorCode;
        public String errorMessage;
        public String errorDescription;
        public String captcha;
        public int captchaType;

        public CaptchaResult(int captchaType) {
            this.captchaType = captchaType;
        }

        /**
         * True only when the failed answer carried a non-empty captcha, which the caller can show
         * to the user before sending the request again.
         */
        public final boolean shouldRetry() {
            return captcha != null && captcha.length() > 0;
        }
    }

    public static final class SendCodeResponse extends CaptchaResult {
        public SendCodeResponse(int type) {
            super(type);
        }
    }

    public static final class MobileLoginResponse extends CaptchaResult {
        public PlatformAuthTask.AuthResult authResult;

        public MobileLoginResponse() {
            super(0);
        }
    }

    public static final class AuthResponse extends CaptchaResult {
        public PlatformAuthTask.AuthResult result;

        public AuthResponse() {
            super(0);
        }
    }

    /**
     * Posts the form, then answers the handler: data of a "success" answer goes to onSuccess,
     * an "error" answer's error_code, description and captcha into the result's fields.
     */
    abstract static class ApiTask extends Thread {
        final Context context;
        private final WeakHandler handler;
        final CaptchaResult result;

        ApiTask(Context context, WeakHandler handler, CaptchaResult result) {
            // Keeps the application context rather than the caller's, so a running thread does not
            // hold on to a screen; a null context stays null.
            this.context = context != null ? context.getApplicationContext() : null;
            this.handler = handler;
            this.result = result;
        }

        abstract String url();

        abstract List<HttpParam> params();

        abstract void onSuccess(JSONObject data) throws Exception;

        @Override
        public final void run() {
            // Starts as the failure code and turns into 10 only after onSuccess returns without
            // throwing.
            int what = 11;
            // 18 is the unknown failure (an empty or unrecognized answer)
            result.errorCode = 18;
            try {
                // Blocking POST on this thread; a null or empty answer leaves the default failure
                // in place.
                String response = NetworkUtils.executePost(8192, url(), params());
                if (response != null && response.length() > 0) {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if ("success".equals(json.optString("message"))) {
                        // A success answer without a data object still reaches onSuccess, with an
                        // empty object, so tasks never get null. If onSuccess throws, the catch
                        // below replaces the error code and what stays 11.
                        onSuccess(data != null ? data : new JSONObject());
                        result.errorCode = 0;
                        what = 10;
                    } else if (data != null) {
                        result.errorCode = data.optInt("error_code", 18);
                        result.errorDescription = data.optString("description", null);
                        result.captcha = data.optString("captcha", null);
                    }
                }
            } catch (Throwable t) {
                // Any network, JSON or parse failure is turned into an error code by the account
                // delegate.
                result.errorCode = AccountDelegateProxy.getInstance().getErrorCode(context, t);
            }
            // The message carries the same result object the task was built with, so the handler
            // can cast it to the subclass it expects.
            Message message = handler.obtainMessage(what, result);
            handler.sendMessage(message);
        }
    }

    public static final class SendCodeTask extends ApiTask {
        private final String mobile;
        private final String captcha;
        private final int type;

        public SendCodeTask(Context context, WeakHandler handler, String mobile, String captcha, int type) {
            // type goes both into the result, as its captchaType, and into the form.
            super(context, handler, new SendCodeResponse(type));
            this.mobile = mobile;
            this.captcha = captcha;
            this.type = type;
        }

        @Override
        String url() {
            return AccountUrls.SEND_CODE_URL;
        }

        @Override
        List<HttpParam> params() {
            List<HttpParam> params = new ArrayList<>();
            params.add(new HttpParam("mobile", mobile));
            params.add(new HttpParam("type", String.valueOf(type)));
            // The captcha field is sent only when the user typed one, e.g. on the repeat after the
            // server asked for a captcha.
            if (captcha != null && captcha.length() > 0) {
                params.add(new HttpParam("captcha", captcha));
            }
            return params;
        }

        @Override
        void onSuccess(JSONObject data) {
        }
    }

    public static final class MobileLoginTask extends ApiTask {
        private final String mobile;
        private final String code;

        public MobileLoginTask(Context context, WeakHandler handler, String mobile, String code) {
            super(context, handler, new MobileLoginResponse());
            this.mobile = mobile;
            this.code = code;
        }

        @Override
        String url() {
            return AccountUrls.QUICK_LOGIN_URL;
        }

        @Override
        List<HttpParam> params() {
            List<HttpParam> params = new ArrayList<>();
            params.add(new HttpParam("mobile", mobile));
            params.add(new HttpParam("code", code));
            return params;
        }

        /**
         * A parse exception here turns the whole request into a failure through the catch in run.
         */
        @Override
        void onSuccess(JSONObject data) throws Exception {
            ((MobileLoginResponse) result).authResult = PlatformAuthTask.parseUserInfo(data);
        }
    }
}
