package com.ss.android.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.account.R;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A QQ login from the mine tab (no QQ app here): the authorize screen opens the web login page of
 * the account server on 127.0.0.1; the page's app-scheme callback with a session key has the
 * user's info fetched, the user logged in and the screen closes with RESULT_OK. A callback
 * without a session key (the server's error shows), a page the user closed and a session the
 * server finds expired close the screen without a login.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    /** Points the account server at FeedTestServer, whose path answers the platform's login. */
    public static void serveLogin(String path, long userId, String platform) throws Exception {
        FeedTestServer.start();
        String host = UrlUtils.buildApiUrl("").replaceAll("/+$", "");
        AccountManager2.setHosts(host, host);
        FeedTestServer.answers.put(path, "{\"message\":\"success\",\"data\":{\"user_id\":" + userId
                + ",\"session_key\":\"sk\",\"connects\":[{\"platform\":\"" + platform + "\",\"expires_in\":3600}]}}");
    }

    @Before
    public void setUp() throws Exception {
        serveLogin("/2/user/info/", 77, "qzone_sns");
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

    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        ViewGroup layout = (ViewGroup) view;
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void refusedCancelledOrExpiredLoginClosesWithoutTheUser() throws Exception {
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        FeedTestServer.queries.remove("/2/user/info/");
        // the page's callback without a session key: the server's error shows, nothing is asked
        AuthorizeActivity activity = open(page).get();
        shadowOf(activity).receiveResult(page[0].intent, Activity.RESULT_OK,
                pageResult("snssdk1226://auth?error_description=Access%20denied"));
        assertTrue(activity.isFinishing());
        assertEquals("Access denied", toastText());
        assertNull(FeedTestServer.queries.get("/2/user/info/"));

        // the page closed by the user
        activity = open(page).get();
        shadowOf(activity).receiveResult(page[0].intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // the server finds the session expired (on a mobile network: try Wi-Fi)
        FeedTestServer.answers.put("/2/user/info/", "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}");
        AuthorizeActivity expired = open(page).get();
        shadowOf(expired).receiveResult(page[0].intent, Activity.RESULT_OK, pageResult("snssdk1226://auth?session_key=sk7"));
        assertTrue(FeedTestServer.await(expired::isFinishing));
        assertEquals(expired.getString(R.string.ss_states_fail_session_expire_try_wifi), toastText());
        assertFalse(AccountManager2.getInstance().isLogin);
        assertNotEquals(Activity.RESULT_OK, shadowOf(expired).getResultCode());
    }
}
