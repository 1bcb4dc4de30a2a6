/*
 * Declares the account services a host must supply: error code mapping, reactions to login, logout
 * and state changes, login intents and screens, redirect and scheme URIs, URL rewrite rules, the
 * access token and WebView loading. AccountDelegateProxy forwards every call to one implementation
 * of this interface.
 */
package com.ss.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.webkit.WebView;

import com.ss.android.common.dialog.alert.AlertDialogBuilder;

import java.util.List;
import java.util.regex.Pattern;

public interface AccountDelegate {

    int getErrorCode(Context ctx, Throwable ex);

    void onLoginStateChanged(boolean login, int platformFlag);

    AlertDialogBuilder createDialogBuilder(Context context);

    Intent getLoginIntent(Context context, boolean fromTokenSdk);

    void startLogin(Activity activity, Fragment fragment, int requestCode);

    void startPlatformLogin(Activity activity, Fragment fragment, int requestCode, String source, String platform);

    String buildRedirectUrl(Context ctx, Uri localUrl);

    Uri buildSchemeUri(Context context, String platform);

    /**
     * Through the proxy this yields null when no delegate is set, so callers must handle a missing
     * class.
     */
    Class<? extends Activity> getLoginActivityClass();

    /**
     * 重写url
     */
    List<Pair<Pattern, String>> getUrlRewriteRules();

    void onLogout();

    String getAccessToken();

    void loadInWebView(String url, WebView webView);

    void handleUrl(String url);

}
