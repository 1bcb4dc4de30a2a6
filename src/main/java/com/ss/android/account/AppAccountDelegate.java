/*
 * Implements AccountDelegate by handing work to the app's own helpers. Error codes come from
 * ErrorCodeResolver and dialogs from DialogFactory. The login screen is reached through
 * ServiceProvider, and app data comes from the AbstractAppData singleton.
 */
package com.ss.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.webkit.WebView;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.AbstractAppData;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's AccountDelegate, installed at the start: the WeChat app id of the app's data (the
 * login screen and WeChat's entry activity make their WeChat API with it), the web login page
 * loaded as it is, the app's error codes and dialogs, its login screen. What no screen of the app
 * asks for is left as the proxy answers without a delegate.
 */
public final class AppAccountDelegate implements AccountDelegate {

    @Override
    public int getErrorCode(Context ctx, Throwable ex) {
        // Maps any throwable to the app's numeric error code; the mapping itself is kept in
        // ErrorCodeResolver.
        return ErrorCodeResolver.resolve(ctx, ex);
    }

    @Override
    public void onLoginStateChanged(boolean login, int platformFlag) {
    }

    @Override
    public AlertDialogBuilder createDialogBuilder(Context context) {
        // Account dialogs come from the app's DialogFactory rather than from a builder of their
        // own.
        return DialogFactory.createDialogBuilder(context);
    }

    /** The app's login screen (the duplicate-login dialog's help button opens it). */
    @Override
    public Intent getLoginIntent(Context context, boolean fromTokenSdk) {
        // The service is looked up at each call, and the result is null when no
        // AccountLoginService is registered. fromTokenSdk does not change the result; "mobile" is
        // always passed.
        AccountLoginService service = ServiceProvider.getService(AccountLoginService.class);
        return service != null ? service.getLoginIntent(context, "mobile") : null;
    }

    @Override
    public void startLogin(Activity activity, Fragment fragment, int requestCode) {
    }

    @Override
    public void startPlatformLogin(Activity activity, Fragment fragment, int requestCode, String source, String platform) {
    }

    @Override
    public String buildRedirectUrl(Context ctx, Uri url) {
        return null;
    }

    @Override
    public Uri buildSchemeUri(Context context, String platform) {
        return null;
    }

    @Override
    public Class<? extends Activity> getLoginActivityClass() {
        return null;
    }

    @Override
    public List<Pair<Pattern, String>> getUrlRewriteRules() {
        return null;
    }

    @Override
    public void onLogout() {
    }

    @Override
    public String getAccessToken() {
        // Returns the WeChat app id, read from the app-data singleton on every call, so a value
        // set after this delegate was installed is still seen.
        return AbstractAppData.getInstance().wechatAppId;
    }

    @Override
    public void loadInWebView(String url, WebView webView) {
        // The URL is loaded exactly as given, with no rewriting or extra headers.
        webView.loadUrl(url);
    }

    @Override
    public void handleUrl(String url) {
    }
}
