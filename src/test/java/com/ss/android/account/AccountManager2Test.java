package com.ss.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.v2.view.AccountLoginActivity;
import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The session the account manager keeps: a platform login request to the account server, its
 * answer taken as the logged-in user and saved, and the server's session-expired answer to the
 * user info request logging out; the answer of an account bound to another user, whose token the
 * login-continue link carries, and its dialog, whose help button opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {
    private static final String INFO = "/2/user/info/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();
    private final List<Integer> codes = new ArrayList<>();
    private AccountManager2 manager;
    private final AccountListener listener = (success, code) -> codes.add(success ? 0 : code);

    @Before
    public void setUp() throws Exception {
        AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
        AccountManager2.init(RuntimeEnvironment.getApplication());
        manager = AccountManager2.getInstance();
        manager.addAccountListener(listener);
    }

    @After
    public void tearDown() {
        manager.removeAccountListener(listener);
        manager.clearSession(false);
    }

    private void waitForAnswer(int before) throws InterruptedException {
        FeedTestServer.await(() -> codes.size() != before);
    }

    private void refreshAndWait() throws InterruptedException {
        int before = codes.size();
        manager.refreshUserInfo(RuntimeEnvironment.getApplication());
        waitForAnswer(before);
    }

    @Test
    public void platformLoginAnswerLogsTheUserInAndIsSaved() throws Exception {
        FeedTestServer.answers.put("/2/auth/sso_callback/v2/", "{\"message\":\"success\",\"data\":{\"user_id\":42,\"name\":\"ann\",\"screen_name\":\"Ann\","
                + "\"session_key\":\"sk1\",\"mobile\":\"13800000000\",\"media_id\":7,"
                + "\"connects\":[{\"platform\":\"weixin\",\"platform_screen_name\":\"ann_wx\",\"expires_in\":3600}]}}");
        int before = codes.size();
        manager.startPlatformAuth(RuntimeEnvironment.getApplication(), "weixin", "tok", "3600", "uid1");
        waitForAnswer(before);

        assertEquals("GET /2/auth/sso_callback/v2/?platform=weixin&access_token=tok&expires_in=3600&uid=uid1 ",
                FeedTestServer.request("/2/auth/sso_callback/v2/"));
        assertEquals(Integer.valueOf(0), codes.get(codes.size() - 1));
        assertTrue(manager.isLogin);
        assertEquals(42L, manager.userId);
        assertEquals("Ann", manager.screenName);
        assertEquals(7L, manager.mediaId);
        assertTrue(manager.isPlatformLoggedIn("weixin"));
        assertFalse(manager.isPlatformLoggedIn("qzone_sns"));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = manager.appContext.getSharedPreferences("com.ss.spipe_setting", 0);
        assertTrue(prefs.getBoolean("is_login", false));
        assertEquals(42L, prefs.getLong("user_id", 0));
        assertEquals("sk1", prefs.getString("session_key", null));
        assertEquals("weixin", prefs.getString("platforms", null));
    }

    @Test
    public void sessionExpiredAnswerLogsOut() throws Exception {
        FeedTestServer.answers.put(INFO, "{\"message\":\"success\",\"data\":{\"user_id\":42,\"session_key\":\"sk1\",\"connects\":[]}}");
        refreshAndWait();
        assertTrue(manager.isLogin);

        FeedTestServer.answers.put(INFO, "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}");
        refreshAndWait();

        assertEquals(Integer.valueOf(R.string.ss_states_fail_session_expire), codes.get(codes.size() - 1));
        assertFalse(manager.isLogin);
        assertEquals(0L, manager.userId);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.appContext.getSharedPreferences("com.ss.spipe_setting", 0).getBoolean("is_login", true));
    }

    @Test
    public void theBoundElsewhereAnswersTokenGoesIntoTheLoginContinueUrl() throws Exception {
        FeedTestServer.answers.put("/2/auth/sso_callback/v2/", "{\"message\":\"error\",\"data\":{\"name\":\"connect_switch\",\"auth_token\":\"at1\"}}");
        manager.startPlatformAuth(RuntimeEnvironment.getApplication(), "weixin", "tok", "3600", "uid1");
        FeedTestServer.await(() -> !AccountManager2.buildLoginContinueUrl("weixin").contains("auth_token=null"));

        assertTrue(AccountManager2.buildLoginContinueUrl("weixin").contains("?platform=weixin&auth_token=at1&unbind_exist=1"));
    }

    @Test
    public void theDuplicateLoginDialogsHelpOpensTheLoginScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager2.showDuplicateLoginDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ss_states_fail_bind_account), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
