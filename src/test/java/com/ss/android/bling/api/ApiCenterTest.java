/*
 * Builds ApiCenter on the test server's host with a plain OkHttpClient, then checks both the
 * parsed answer and the request line the server recorded for the push token call.
 */
package com.ss.android.bling.api;

import static org.junit.Assert.assertEquals;

import com.ss.android.article.base.feature.FeedTestServer;

import lorriren.model.util.RetrofitHelper;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiCenterTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        FeedTestServer.answers.put("/push/token", "{\"code\":0,\"message\":\"ok\"}");
    }

    @Test
    public void thePushTokenGoesThroughTheCameraApi() {
        ApiCenter api = new ApiCenter(FeedTestServer.host(), new OkHttpClient());

        assertEquals("ok", RetrofitHelper.execute(api.updatePushToken("mi", "a b")).message);
        // The space in "a b" is form-encoded as "+", and the fields arrive as channel, then token.
        assertEquals("PUT /push/token channel=mi&token=a+b", FeedTestServer.request("/push/token"));
    }
}
