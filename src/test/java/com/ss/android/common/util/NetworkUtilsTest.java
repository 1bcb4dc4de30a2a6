/*
 * Runs NetworkUtils' GET with an ETag header against a handler on FeedTestServer that compares the
 * request's If-None-Match value with "v1". The get helper builds the header list through
 * addEtagHeader, calls executeGetWithHeaders, and returns the body as a string. The HttpResponse
 * it is given is filled with the answer's headers, so getLastModified can read the time back from
 * it.
 */
package com.ss.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HttpResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The conditional GET of an article's content: the ETag the cache holds is sent, an unchanged
 * content answers 304 (an HttpResponseException with that status), a changed one its body, with
 * the answer's ETag and Last-Modified time read back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private String url;

    @Before
    public void setUp() throws Exception {
        // Registered before each test, so the handler exists on the server the rule provides.
        FeedTestServer.handlers.put("/article/content/", exchange -> {
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            if ("\"v1\"".equals(etag)) {
                // A length of -1 sends the 304 with no body, and close ends the exchange at once.
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            byte[] body = "{\"content\":\"v2\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("ETag", "\"v2\"");
            // Ten seconds after the epoch, which getLastModified returns as 10000 ms.
            exchange.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 1970 00:00:10 GMT");
            // The declared length equals the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        url = FeedTestServer.host() + "/article/content/";
    }

    private static String get(String url, String etag, HttpResponse response) throws Exception {
        List<Header> headers = new ArrayList<>();
        NetworkUtils.addEtagHeader(headers, etag);
        return NetworkUtils.executeGetWithHeaders(-1, url, true, headers, response, null);
    }

    @Test
    public void unchangedContentAnswers304AndChangedContentItsBodyAndTimes() throws Exception {
        try {
            get(url, "\"v1\"", new HttpResponse());
            fail("304 expected");
        } catch (HttpResponseException e) {
            assertEquals(304, e.getStatusCode());
        }

        HttpResponse response = new HttpResponse();
        assertEquals("{\"content\":\"v2\"}", get(url, "\"v0\"", response));
        // The header was sent as "ETag" and is found as "etag", so the lookup ignores case.
        assertEquals("\"v2\"", response.getFirstHeader("etag").getValue());
        assertEquals(10000L, NetworkUtils.getLastModified(response));
        // A response without Last-Modified yields -1.
        assertEquals(-1L, NetworkUtils.getLastModified(new HttpResponse()));
    }
}
