package com.ss.android.bling.api;

import static org.junit.Assert.assertEquals;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.bling.api.response.NTemplateResponse;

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
        FeedTestServer.answers.put("/template", "{\"code\":0,\"data\":{\"templates\":[{\"id\":\"t1\",\"preview\":\"p.png\","
                + "\"assets\":[\"a/stickers/1.png\"]}]}}");
        FeedTestServer.answers.put("/push/token", "{\"code\":0,\"message\":\"ok\"}");
    }

    @Test
    public void templatesAndPushTokenGoThroughTheCameraApi() {
        ApiCenter api = new ApiCenter(FeedTestServer.host(), new OkHttpClient());

        NTemplateResponse templates = RetrofitHelper.execute(api.getTemplates());
        assertEquals("p.png", templates.find("t1").preview);
        assertEquals("a/stickers/1.png", templates.find("t1").assets.get(0));

        assertEquals("ok", RetrofitHelper.execute(api.updatePushToken("mi", "a b")).message);
        assertEquals("GET /template ", FeedTestServer.request("/template"));
        assertEquals("PUT /push/token channel=mi&token=a+b", FeedTestServer.request("/push/token"));
    }
}
