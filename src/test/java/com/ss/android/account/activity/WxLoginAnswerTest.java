package com.ss.android.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.sso.LoginCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxLoginAnswerTest {

    private final List<String> results = new ArrayList<>();

    private final LoginCallback screen = new LoginCallback() {
        @Override
        public void onLoginResult(boolean succeed, String codeOrError) {
            results.add(succeed + ":" + codeOrError);
        }
    };

    private static SendAuth.Resp answer(int errCode, String code, String errStr) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.errStr = errStr;
        return resp;
    }

    @Test
    public void weChatsAnswerReachesTheWaitingLoginScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // (not created: its onCreate hands WeChat's intent to onResp; here the answers are handed to onResp)
        WxEntryActivity entry = Robolectric.buildActivity(WxEntryActivity.class).get();

        // the login screen asks WeChat for a code (WeChat is not installed here: the request
        // does not go out, the screen still waits)
        assertFalse(AppHelpers.requestWeChatLogin(screen, WXAPIFactory.createWXAPI(app, "wx0123", true), "snsapi_userinfo", "login"));
        entry.onResp(answer(BaseResp.ErrCode.ERR_OK, "c0de", null));
        assertEquals("true:c0de", results.get(0));

        // a second answer finds no screen waiting
        entry.onResp(answer(BaseResp.ErrCode.ERR_OK, "again", null));
        assertEquals(1, results.size());

        // the user declined
        AppHelpers.requestWeChatLogin(screen, WXAPIFactory.createWXAPI(app, "wx0123", true), "snsapi_userinfo", "login");
        entry.onResp(answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null, "denied"));
        assertEquals("false:denied", results.get(1));
        assertTrue(entry.isFinishing());
    }
}
