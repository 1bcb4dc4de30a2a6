package com.ss.android.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.account.AccountManager2;
import com.ss.android.account.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web login page the authorize screen opens (its intent's data is the account server's login
 * URL): the page is titled by its platform and loaded in the web view; the pages of the login go
 * on in it, and its redirect to the app's scheme ends the screen with the callback and platform.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Test
    public void loginPageLoadsAndHandsBackTheAppSchemeCallback() {
        AccountManager2.setHosts("http://127.0.0.1:8080", "http://127.0.0.1:8080");
        String login = AccountManager2.buildLoginUrl("qzone_sns");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).setData(Uri.parse(login));
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();

        assertEquals("QQ", activity.mTitleView.getText().toString());
        WebView web = activity.findViewById(R.id.ss_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals(login, page.getLastLoadedUrl());

        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://graph.qq.com/oauth2.0/authorize"));
        assertFalse(activity.isFinishing());
        String callback = "snssdk1226://auth?session_key=sk7&new_platform=1";
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, callback));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(callback, shadowOf(activity).getResultIntent().getStringExtra("callback"));
        assertEquals("qzone_sns", shadowOf(activity).getResultIntent().getStringExtra("platform"));
    }
}
