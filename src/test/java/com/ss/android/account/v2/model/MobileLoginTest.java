package com.ss.android.account.v2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.activity.api.AccountApi;
import com.ss.android.account.customview.alert.CaptchaDialogController;
import com.ss.android.account.social.PlatformAuthTask;
import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone login's answer asking for a captcha (the login itself: AccountLoginActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {
    private static final String LOGIN = "/user/mobile/quick_login/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private final Object[] result = new Object[3];

    @Before
    public void setUp() throws Exception {
        AccountManager2.init(RuntimeEnvironment.getApplication());
    }

    private void login(String mobile, String code) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        RequestHelper helper = new RequestHelper(context);
        LoginMessageHandler handler = new LoginMessageHandler(helper, new Callback<PlatformAuthTask.AuthResult>() {
            @Override
            public void onSuccess(PlatformAuthTask.AuthResult authResult) {
                result[0] = authResult;
                AccountManager2.getInstance().handleLoginResult(Message.obtain(null, 1001, authResult));
            }

            @Override
            public void onFailure(int error, String message, Object data) {
                result[0] = error;
                result[1] = message;
                result[2] = data;
            }
        });
        assertTrue(helper.checkNetworkAndNotify(handler));
        new AccountApi.MobileLoginTask(helper.api.contextRef.get(), new WeakHandler(Looper.getMainLooper(), handler),
                RequestHelper.stripCountryCode(mobile), code).start();
        FeedTestServer.await(() -> result[0] != null);
    }

    @Test
    public void captchaAnswerAsksForTheCaptcha() throws Exception {
        FeedTestServer.answers.put(LOGIN, "{\"message\":\"error\",\"data\":{\"error_code\":1101,\"description\":\"Enter the captcha\","
                + "\"captcha\":\"aW1n\"}}");
        login("13800000000", "1234");

        assertEquals(1101, result[0]);
        assertEquals("Enter the captcha", result[1]);
        assertEquals("aW1n", ((AccountApi.CaptchaResult) result[2]).captcha);
        assertTrue(CaptchaDialogController.isCaptchaError(1101, result[2]));
        assertTrue(!AccountManager2.getInstance().isLogin);
    }
}
