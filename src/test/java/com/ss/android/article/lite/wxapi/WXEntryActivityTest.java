/*
 * Plays both sides of a WeChat login in one sandbox. The login screen makes its request, and a
 * hand-built SendAuth answer goes through the SDK's own MMessageActV2 channel. The resulting
 * intent then builds WXEntryActivity. The checks read the server's recorded queries, the
 * AccountManager2 singleton and the shadow application's started activities.
 */
package com.ss.android.article.lite.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountManager2;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.activity.AuthorizeActivityTest;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.newmedia.AbstractAppData;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat's answer to a login: the WeChat SDK opens the app's wxapi.WXEntryActivity with the
 * answer; the waiting WeChat login screen gets the code, which goes to the account server's SSO
 * callback on 127.0.0.1; its answer logs the user in and the login screen closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Stops, once after the class, the server that the login answer used.
     */
    @AfterClass
    public static void stopServer() {
        FeedTestServer.stop();
    }

    /** The intent WeChat's SDK hands the app's entry activity for an answer. */
    public static Intent fromWeChat(Bundle answer, String entryActivity) {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's token key and value are written into the caller's bundle itself, which is then
        // handed on as args.bundle.
        answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryActivity;
        args.bundle = answer;
        // send() starts the named activity; under Robolectric the start is only recorded, and that
        // intent is returned for the test to build.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatLoginAnswerLogsTheUserIn() throws Exception {
        // The 88 and "weixin" given here are what the user id and platform checks at the end
        // expect.
        AuthorizeActivityTest.serveLogin("/2/auth/sso_callback/v2/", 88, "weixin");
        Application app = RuntimeEnvironment.getApplication();
        // Only created, not resumed: the screen waits for the answer.
        AuthorizeActivity login = Robolectric.buildActivity(AuthorizeActivity.class,
                new Intent(app, AuthorizeActivity.class).putExtra("platform", "weixin")).create().get();
        // the login screen's request to WeChat (WeChat is not installed here: it does not go out)
        AppHelpers.requestWeChatLogin(login, WXAPIFactory.createWXAPI(app, AbstractAppData.getInstance().wechatAppId, true),
                "snsapi_userinfo", "wx_state");

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        // Repeats the state "wx_state" passed with the request above.
        resp.state = "wx_state";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Intent intent = fromWeChat(answer, WXEntryActivity.class.getName());
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // Building WXEntryActivity hands the answer on and it finishes itself at once, while the
        // login screen finishes only after the server's reply, hence the polling.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();

        assertTrue(entry.isFinishing());
        assertTrue(FeedTestServer.await(login::isFinishing));
        assertEquals("wxcode1", FeedTestServer.queries.get("/2/auth/sso_callback/v2/").getQueryParameter("code"));
        assertEquals("weixin", FeedTestServer.queries.get("/2/auth/sso_callback/v2/").getQueryParameter("platform"));
        AccountManager2 manager = AccountManager2.getInstance();
        assertEquals(88L, manager.userId);
        assertTrue(manager.isPlatformLoggedIn("weixin"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Logs out again, since the account singleton outlives this test in the sandbox.
        manager.clearSession(false);
    }
}
