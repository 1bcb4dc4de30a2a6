/*
 * Single entry point for opening the login screens. getInstance hands out one shared navigator,
 * and getLoginIntent picks the target screen from a platform key. Every startLogin overload
 * funnels into launchLogin, which starts the phone login screen. The navigator also holds the
 * AccountConfig that other account code reads, falling back to DefaultAccountConfig when nothing
 * was set.
 */
package com.ss.android.account.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.v2.config.AccountConfig;
import com.ss.android.account.v2.config.DefaultAccountConfig;
import com.ss.android.account.v2.view.AccountLoginActivity;

public class AccountNavigator implements AccountLoginService {
    private static AccountNavigator instance;
    private AccountConfig config;

    private AccountNavigator() {
    }

    public static AccountNavigator getInstance() {
        // The null check is repeated inside the lock so that two threads which both pass the outer
        // check still create only one navigator.
        if (instance == null) {
            synchronized (AccountNavigator.class) {
                if (instance == null) {
                    instance = new AccountNavigator();
                }
            }
        }
        return instance;
    }

    @Override
    public final void setConfig(AccountConfig accountConfig) {
        this.config = accountConfig;
    }

    @Override
    public final AccountConfig getConfig() {
        // With no config set, or after setConfig(null), the first read creates and keeps a
        // DefaultAccountConfig.
        if (this.config == null) {
            this.config = new DefaultAccountConfig();
        }
        return this.config;
    }

    @Override
    public final Intent getLoginIntent(Context context, String str) {
        // A switch on a null String throws NullPointerException, so null becomes the empty string,
        // which falls to the default branch.
        if (str == null) {
            str = "";
        }
        switch (str) {
            case "weixin":
            case "qzone_sns":
            case "sina_weibo":
            case "qq_weibo":
            case "renren_sns":
                // Third-party keys go to the authorization screen, with the key passed on as the
                // platform extra; mobile and any other key get the same login-screen intent.
                Intent intent = new Intent(context, AuthorizeActivity.class);
                intent.putExtra("platform", str);
                return intent;
            case "mobile":
                Intent mobileIntent = new Intent(context, AccountLoginActivity.class);
                mobileIntent.putExtra("extra_account_type", AccountLoginActivity.AccountAction.LOGIN);
                return mobileIntent;
            default:
                Intent loginIntent = new Intent(context, AccountLoginActivity.class);
                loginIntent.putExtra("extra_account_type", AccountLoginActivity.AccountAction.LOGIN);
                return loginIntent;
        }
    }

    @Override
    public final void startLogin(Context context) {
        launchLogin(context, null);
    }

    @Override
    public final void startLogin(Context context, Bundle bundle) {
        launchLogin(context, bundle);
    }

    public static void launchLogin(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The account type is put after the caller's extras so it wins over any same key in the
        // bundle. The new-task flag lets a non-Activity context, such as the application, start
        // the screen.
        intent.putExtra("extra_account_type", AccountLoginActivity.AccountAction.LOGIN);
        // FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final void startLogin(Activity activity) {
        launchLogin(activity, null);
    }

    @Override
    public final void startLogin(Activity activity, Bundle bundle) {
        launchLogin(activity, bundle);
    }
}
