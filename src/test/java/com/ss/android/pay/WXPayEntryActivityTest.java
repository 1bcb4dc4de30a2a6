/*
 * Sets up PayManager's state directly, with a WxPayTask in its task map under its prepay id and as
 * the current task. It then creates WXPayEntryActivity from a PayResp bundle, built the way the
 * WeChat SDK would deliver it, and checks what reaches the page's PayCallback. The callback
 * appends "errCode:extra" to results, so each assertion reads exactly what the page was told. In
 * the second test the task is started with start2; the PayException it throws must also empty the
 * map, so a later answer for the same prepay id finds no task and reaches no callback.
 */
package com.ss.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.ss.android.article.lite.wxapi.WXEntryActivityTest;
import com.ss.android.article.lite.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat's answer to a payment, handed by the WeChat SDK to the app's wxapi.WXPayEntryActivity:
 * the answer (unpaid: the user cancelled) reaches the page's pay callback of the WeChat pay task
 * under its prepay id, and the task ends. A pay request without the server's valid signature is
 * not sent and its task dropped, so an answer then reaches no page.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();
    private final PayCallback page = (errCode, extra) -> results.add(errCode + ":" + extra);

    private WxPayTask payTask(String prepayId) {
        // Only the prepay id varies, so each test's task is keyed in the manager under its own id;
        // the signature fields are fixed values start2 is expected to reject.
        PayInfo info = PayInfo.parse("{\"data\":{\"sdk_info\":{\"appid\":\"wxpay0\",\"prepayid\":\"" + prepayId
                + "\",\"sign\":\"c2lnbg==\"},\"trade_info\":{\"way\":1,\"tt_sign\":\"Zm9yZ2Vk\","
                + "\"trade_no\":\"t1\"}}}");
        // The API object is created for the same app id as sdk_info's appid.
        return new WxPayTask(WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "wxpay0", true), info, page);
    }

    /**
     * The response carries ERR_USER_CANCEL and the given prepay id; toBundle writes it the way the
     * SDK passes responses, and create() runs only onCreate, where the answer is handled.
     */
    private static WXPayEntryActivity answer(String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return Robolectric.buildActivity(WXPayEntryActivity.class,
                WXEntryActivityTest.fromWeChat(bundle, WXPayEntryActivity.class.getName())).create().get();
    }

    @Test
    public void unpaidAnswerReachesThePayingPage() {
        PayManager manager = PayManager.getInstance();
        // the WeChat pay task as the page's pay request left it, sent to WeChat
        WxPayTask task = payTask("prep1");
        // PayManager is a singleton; putting the task in the map and making it current recreates
        // what a sent request leaves behind.
        manager.tasks.put("prep1", task);
        manager.currentTask = task;

        assertTrue(answer("prep1").isFinishing());
        // The page gets -1 as its code and WeChat's ERR_USER_CANCEL (-2) as the extra, and the
        // manager then drops both its current task and the map entry.
        assertEquals("-1:-2", results.get(0));
        assertNull(manager.currentTask);
        assertTrue(manager.tasks.isEmpty());
    }

    @Test
    public void unsignedPayRequestIsNotSent() {
        PayManager manager = PayManager.getInstance();
        WxPayTask task = payTask("prep2");
        manager.tasks.put("prep2", task);
        manager.currentTask = task;
        try {
            // start2 must throw before sending; reaching fail() means the request would have gone
            // out.
            task.start2();
            fail();
        } catch (PayException e) {
            assertEquals(R.string.error_param, e.getErrResId());
        }
        assertTrue(manager.tasks.isEmpty());

        // The activity is not used: the check is only that no callback runs for a prepay id whose
        // task is gone.
        answer("prep2");
        assertTrue(results.isEmpty());
    }
}
