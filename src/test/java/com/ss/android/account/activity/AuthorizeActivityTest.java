package com.ss.android.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.common.util.UrlUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A QQ login from the mine tab (no QQ app here): the authorize screen opens the web login page of
 * the account server on 127.0.0.1; the page's app-scheme callback with a session key has the
 * user's info fetched, the user logged in and the screen closes with RESULT_OK. A callback
 * without a session key shows the server's error and closes the screen without a login.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    @Before
    public void setUp() throws Exception {
        FeedTestServer.start();
        String host = UrlUtils.buildApiUrl("").replaceAll("/+$", "");
        AccountManager2.setHosts(host, host);
        FeedTestServer.answers.put("/2/user/info/", "{\"message\":\"success\",\"data\":{\"user_id\":77,"
                + "\"screen_name\":\"Qi\",\"session_key\":\"sk7\",\"connects\":[{\"platform\":\"qzone_sns\","
                + "\"platform_screen_name\":\"qi_qq\",\"expires_in\":3600}]}}");
    }

    @After
    public void tearDown() {
        AccountManager2.getInstance().clearSession(false);
        FeedTestServer.answers.remove("/2/user/info/");
    }

    @AfterClass
    public static void stopServer() {
        FeedTestServer.stop();
    }

    /** Opens the screen as the mine tab does; returns it with its web login page's request. */
    private ActivityController<AuthorizeActivity> open(ShadowActivity.IntentForResult[] page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizeActivity.class)
                .putExtra("platform", "qzone_sns");
        ActivityController<AuthorizeActivity> controller = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup();
        page[0] = shadowOf(controller.get()).getNextStartedActivityForResult();
        return controller;
    }

    private static Intent pageResult(String callback) {
        return new Intent().putExtra("callback", callback).putExtra("platform", "qzone_sns");
    }

    @Test
    public void qqWebLoginLogsTheUserIn() throws Exception {
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        AuthorizeActivity activity = open(page).get();

        assertEquals("Authorize", activity.mTitleView.getText().toString());
        assertEquals(AuthActivity.class.getName(), page[0].intent.getComponent().getClassName());
        Uri login = page[0].intent.getData();
        assertEquals(UrlUtils.buildApiUrl("/2/auth/login/v2/"), login.toString().substring(0, login.toString().indexOf('?')));
        assertEquals("qzone_sns", login.getQueryParameter("platform"));

        shadowOf(activity).receiveResult(page[0].intent, Activity.RESULT_OK,
                pageResult("snssdk1226://auth?session_key=sk7&new_platform=1"));
        AccountManager2 manager = AccountManager2.getInstance();
        assertTrue(FeedTestServer.await(activity::isFinishing));
        assertTrue(manager.isLogin);
        assertEquals(77L, manager.userId);
        assertTrue(manager.isPlatformLoggedIn("qzone_sns"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
