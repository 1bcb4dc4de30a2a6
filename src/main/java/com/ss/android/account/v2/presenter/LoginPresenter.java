/*
 * Drives login for a view in two ways. A mobile login runs requestLogin, which builds a Callback,
 * wraps it in a LoginMessageHandler and, if the network is up, starts a MobileLoginTask whose
 * replies arrive on the main thread. Success ends in onLoginSuccess and failure in the subclass's
 * onLoginError. A third-party login starts in onShareSelected, which registers this presenter as
 * an account listener and opens the authorization screen. A successful account refresh then posts
 * the result events, unless onLoginSuccess has already cleared pendingNotify.
 */
package com.ss.android.account.v2.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.activity.api.AccountApi;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.social.PlatformAuthTask;
import com.ss.android.account.bus.event.AuthSuccessEvent;
import com.ss.android.account.bus.event.LoginResultEvent;
import com.ss.android.account.bus.event.NewUserLoginEvent;
import com.ss.android.account.helper.ShareCallback;
import com.ss.android.account.mvp.BasePresenter;
import com.ss.android.account.mvp.LoginView;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.account.v2.model.Callback;
import com.ss.android.account.v2.model.LoginMessageHandler;
import com.ss.android.account.v2.model.RequestHelper;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.messagebus.EventBus;

public abstract class LoginPresenter<V extends LoginView> extends BasePresenter<V> implements AccountListener, ShareCallback {
    private Callback<PlatformAuthTask.AuthResult> callback;
    /** The login request's handler, kept here: its WeakHandler holds it only weakly. */
    private WeakHandler.MessageCallback loginMessageHandler;
    /**
     * Holds the third-party key chosen in onShareSelected, or the empty string after a mobile
     * login request; sendLoginSuccessEvent maps it to an event name.
     */
    private String platform;
    private AccountManager2 sessionManager = AccountManager2.getInstance();
    protected String source;

    protected abstract void onLoginComplete();

    protected abstract void onLoginError(String mobile, int errorCode, String message, Object data);

    protected RequestHelper accountHelper;
    /**
     * Starts true. onLoginSuccess is the only place that clears it and nothing sets it back, so
     * after one mobile login onAccountRefresh posts no more events.
     */
    private boolean pendingNotify = true;

    public LoginPresenter(Context context) {
        super(context);
        this.accountHelper = new RequestHelper(context);
    }

    @Override
    public void init(Bundle bundle, Bundle bundle2) {
        String string;
        if (bundle != null) {
            string = bundle.getString("extra_mobile_num");
        } else {
            string = null;
        }
        // The number comes from the extra, or else from the device's own number; the hint is shown
        // only when a number is found and a view is attached.
        if (TextUtils.isEmpty(string)) {
            string = AppHelpers.ownPhoneNumber(this.context);
        }
        if (!TextUtils.isEmpty(string) && isViewAttached()) {
            ((LoginView) this.view).showHint(string);
        }
        // Without a bundle, source stays null, and openLink then reports events with a null
        // source.
        if (bundle != null) {
            this.source = bundle.getString("extra_source");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start drops any pending login reply and unregisters the listener that
        // onShareSelected added.
        clearCallback();
        this.sessionManager.removeAccountListener(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 matches the authorization screen started by onShareSelected; canceling that
        // screen unregisters the listener the call added.
        if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            this.sessionManager.removeAccountListener(this);
        }
    }

    public void clearCallback() {
        if (this.callback != null) {
            // Marking it canceled matters because the LoginMessageHandler still holds this
            // callback; dropping the field alone would not stop delivery.
            this.callback.canceled = true;
            this.callback = null;
        }
    }

    protected final void requestLogin(final String mobile, String authCode) {
        // Cleared so that a later sendLoginSuccessEvent logs nothing for a mobile login.
        this.platform = "";
        if (isViewAttached()) {
            ((LoginView) this.view).showLoading();
        }
        final LoginPresenter<V> loginPresenter = this;
        this.callback = new Callback<PlatformAuthTask.AuthResult>() {
            @Override
            public final void onSuccess(PlatformAuthTask.AuthResult authResult) {
                final PlatformAuthTask.AuthResult result = authResult;
                if (loginPresenter.isViewAttached()) {
                    ((LoginView) loginPresenter.view).hideLoading();
                }
                loginPresenter.onLoginComplete();
                final LoginPresenter<V> presenter = loginPresenter;
                final String loginMobile = mobile;
                // With auto-login on and an Activity context, READ_CONTACTS is requested. Contacts
                // are uploaded only when the permission is granted, and in both outcomes
                // onLoginSuccess and AuthSuccessEvent follow.
                if (ServiceProvider.getService(AccountLoginService.class).getConfig().isAutoLogin() && (presenter.context instanceof Activity)) {
                    PermissionsManager.getInstance().requestPermissions((Activity) presenter.context, new String[]{"android.permission.READ_CONTACTS"}, new PermissionsResultAction() {
                        @Override
                        public final void onGranted() {
                            AppHelpers.uploadContacts(presenter.context);
                            presenter.onLoginSuccess(loginMobile, result);
                            EventBus.post(new AuthSuccessEvent());
                        }

                        @Override
                        public final void onDenied() {
                            presenter.onLoginSuccess(loginMobile, result);
                            EventBus.post(new AuthSuccessEvent());
                        }
                    });
                } else {
                    // Auto-login off, or a non-Activity context, skips the permission prompt and
                    // reports success directly.
                    presenter.onLoginSuccess(loginMobile, result);
                    EventBus.post(new AuthSuccessEvent());
                }
            }

            @Override
            public final void onFailure(int errorCode, String message, Object data) {
                if (loginPresenter.isViewAttached()) {
                    ((LoginView) loginPresenter.view).hideLoading();
                }
                loginPresenter.onLoginError(mobile, errorCode, message, data);
            }
        };
        RequestHelper requestHelper = this.accountHelper;
        Callback<PlatformAuthTask.AuthResult> callback = this.callback;
        // The handler is stored in the field before the task starts; the same handler receives
        // either the offline failure or the task's reply.
        this.loginMessageHandler = new LoginMessageHandler(requestHelper, callback);
        if (requestHelper.checkNetworkAndNotify(loginMessageHandler)) {
            AccountApi api = requestHelper.api;
            // Replies are posted to the main looper, so the callbacks touch the view on the UI
            // thread; the number is sent without its leading +86 or 86.
            new AccountApi.MobileLoginTask(api.contextRef.get(), new WeakHandler(Looper.getMainLooper(), loginMessageHandler), RequestHelper.stripCountryCode(mobile), authCode).start();
        }
    }

    final void onLoginSuccess(String mobile, PlatformAuthTask.AuthResult authResult) {
        // Cleared first so onAccountRefresh does not post a second result for the same login.
        this.pendingNotify = false;
        // This passes the number as typed. AccountManager2 receives the auth result through a
        // message with what 1001 on this presenter's handler.
        AccountDelegateProxy.getInstance().handleUrl(mobile);
        AccountManager2.getInstance().handleLoginResult(Message.obtain(getHandler(), 1001, authResult));
        // A new user gets NewUserLoginEvent and the profile_settings_show event instead of
        // LoginResultEvent; the early return skips LoginResultEvent.
        if (authResult.isNewUser) {
            EventBus.post(new NewUserLoginEvent());
            openLink("profile_settings_show");
            return;
        }
        EventBus.post(new LoginResultEvent(true));
    }

    protected final void sendLoginSuccessEvent() {
        // Only the listed keys produce an event. For example, weixin logs
        // mobile_login_success_weixin, while the empty platform of a mobile login, or an unknown
        // key, logs nothing.
        String event = "";
        if ("qzone_sns".equals(this.platform)) {
            event = "mobile_login_success_qq";
        } else if ("renren_sns".equals(this.platform)) {
            event = "mobile_login_success_renren";
        } else if ("qq_weibo".equals(this.platform)) {
            event = "mobile_login_success_qqweibo";
        } else if ("sina_weibo".equals(this.platform)) {
            event = "mobile_login_success_sinaweibo";
        } else if ("weixin".equals(this.platform)) {
            event = "mobile_login_success_weixin";
        } else if ("flyme".equals(this.platform)) {
            event = "mobile_login_flyme";
        } else if ("huawei".equals(this.platform)) {
            event = "mobile_login_huawei";
        } else if ("telecom".equals(this.platform)) {
            event = "mobile_login_click_telecom";
        }
        if (!AppHelpers.isEmpty(event)) {
            openLink(event);
        }
    }

    @Override
    public void onAccountRefresh(boolean success, int code) {
        // A third-party login is reported as LoginResultEvent(false) plus AuthSuccessEvent. A
        // failed refresh, or one after onLoginSuccess cleared pendingNotify, posts nothing.
        if (success && this.pendingNotify) {
            EventBus.post(new LoginResultEvent(false));
            EventBus.post(new AuthSuccessEvent());
        }
    }

    @Override
    public void onShareSelected(String platform) {
        // Listening begins before the authorization screen opens; onStart and a canceled result
        // for request 100 end it.
        this.sessionManager.addAccountListener(this);
        Intent intent = new Intent(this.context, AuthorizeActivity.class);
        intent.putExtra("platform", platform);
        if (isViewAttached()) {
            ((LoginView) this.view).startActivityForResult(intent, 100);
        }
        this.platform = platform;
    }

    public final void openLink(String event) {
        AppHelpers.onLoginEvent(this.context, event, this.source);
    }
}
