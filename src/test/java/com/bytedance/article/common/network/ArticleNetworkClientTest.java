package com.bytedance.article.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.article.base.feature.FeedTestServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleNetworkClientTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private String base;

    @Before
    public void startServer() throws Exception {
        FeedTestServer.answers.put("/echo", "ok");
        base = FeedTestServer.host();
        NetworkClient.setDefault(new ArticleNetworkClient());
    }

    @Test
    public void requestsReachTheServerAndFailuresCarryTheStatus() throws Exception {
        NetworkClient client = NetworkClient.getDefault();
        assertEquals("ok", client.get(base + "/echo", Collections.singletonMap("a", "1 b"), null));
        assertEquals("ok", client.post(base + "/echo", Arrays.asList(Pair.create("x", "1"), Pair.create("y", "2"))));
        assertEquals("ok", client.post(base + "/echo", "{\"k\":1}".getBytes("UTF-8"), true, "application/json", false));
        assertEquals(Arrays.asList("GET /echo?a=1%20b ", "POST /echo x=1&y=2", "POST /echo {\"k\":1}"),
                FeedTestServer.requestsTo("/echo"));
        try {
            client.get(base + "/busy");
            fail();
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
    }
}
