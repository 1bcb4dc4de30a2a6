/*
 * Forwards every AccountDelegate call to the implementation held in the public delegate field of
 * one shared instance, so callers can use the proxy whether or not a real delegate exists. The
 * field is read again on each call, so assigning it changes behaviour from then on, and calls made
 * earlier get the defaults. With no delegate, void methods do nothing, getErrorCode returns 0 and
 * all other methods return null.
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

/**
 * 将调用转发给已设置的具体实现，未设置时返回默认值
 */
public final class AccountDelegateProxy implements AccountDelegate {

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * lazy check.
     */
    private static AccountDelegateProxy sInstance = new AccountDelegateProxy();

    public static AccountDelegateProxy getInstance() {
        return sInstance;
    }

    /**
     * 具体实现类
     *
     */
    public AccountDelegate delegate;

    @Override
    public final int getErrorCode(Context ctx, Throwable ex) {
        if (delegate != null) {
            return delegate.getErrorCode(ctx, ex);
        } else {
            // With no delegate the result is 0, which callers cannot tell apart from a delegate
            // that also returns 0.
            return 0;
        }
    }

    @Override
    public final void onLoginStateChanged(boolean login, int platformFlag) {
        if (delegate != null) {
            delegate.onLoginStateChanged(login, platformFlag);
        }
    }

    @Override
    public final AlertDialogBuilder createDialogBuilder(Context context) {
        if (delegate != null) {
            return delegate.createDialogBuilder(context);
        } else {
            // Callers get null here with no delegate and must check before building or showing a
            // dialog.
            return null;
        }
    }

    @Override
    public final Intent getLoginIntent(Context context, boolean fromTokenSdk) {
        if (delegate != null) {
            return delegate.getLoginIntent(context, fromTokenSdk);
        } else {
            // A null intent means no login screen can be started, so callers should test it before
            // startActivity.
            return null;
        }
    }

    @Override
    public final void startLogin(Activity activity, Fragment fragment, int requestCode) {
        if (delegate != null) {
            delegate.startLogin(activity, fragment, requestCode);
        }
    }

    @Override
    public final void startPlatformLogin(Activity activity, Fragment fragment, int requestCode, String source, String platform) {
        if (delegate != null) {
            delegate.startPlatformLogin(activity, fragment, requestCode, source, platform);
        }
    }

    @Override
    public final String buildRedirectUrl(Context context, Uri url) {
        if (delegate != null) {
            return delegate.buildRedirectUrl(context, url);
        } else {
            // Null with no delegate, so a caller loading the redirect must fall back to the
            // original URL or skip it.
            return null;
        }
    }

    @Override
    public final Uri buildSchemeUri(Context context, String platform) {
        if (delegate != null) {
            return delegate.buildSchemeUri(context, platform);
        } else {
            return null;
        }
    }

    @Override
    public final Class<? extends Activity> getLoginActivityClass() {
        if (delegate != null) {
            return delegate.getLoginActivityClass();
        } else {
            return null;
        }
    }

    @Override
    public final List<Pair<Pattern, String>> getUrlRewriteRules() {
        if (delegate != null) {
            return delegate.getUrlRewriteRules();
        } else {
            // Null rather than an empty list, so code looping over the rules must test for null
            // first.
            return null;
        }
    }

    @Override
    public final void onLogout() {
        if (delegate != null) {
            delegate.onLogout();
        }
    }

    @Override
    public final String getAccessToken() {
        if (delegate != null) {
            return delegate.getAccessToken();
        } else {
            // No delegate means no token, so requests built from this value must cope with null.
            return null;
        }
    }

    @Override
    public final void loadInWebView(String url, WebView webView) {
        if (delegate != null) {
            delegate.loadInWebView(url, webView);
        }
    }

    @Override
    public final void handleUrl(String url) {
        if (delegate != null) {
            delegate.handleUrl(url);
        }
    }

}
