package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.common.util.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A pgc account's entry loaded from the entry profile API on the API host (127.0.0.1): its fields
 * taken from the answer's data, and no entry when the server answers an error.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryItemLoaderTest {
    // ApiUrls builds its endpoints once, when it loads: the server takes the port they name
    private static HttpServer server;
    private static volatile String answer;
    private static volatile String query;

    private static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        HttpServer first = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        UrlUtils.setApiHost("http://127.0.0.1:" + first.getAddress().getPort());
        Uri url = Uri.parse(ApiUrls.EntryProfileUrl);
        assertEquals("127.0.0.1", url.getHost());
        if (url.getPort() == first.getAddress().getPort()) {
            server = first;
        } else {
            first.stop(0);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        }
        server.createContext("/entry/profile/v1/", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The callback's arguments once the loader answered. */
    private static Object[] load(long mediaId) throws Exception {
        startServer();
        List<Object[]> got = new ArrayList<>();
        EntryItemLoader.getInstance().loadEntryItem(mediaId, args -> got.add(args));
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void entryComesFromTheProfileApi() throws Exception {
        answer = "{\"message\":\"success\",\"data\":{\"name\":\"Daily Tech\",\"description\":\"Gadgets\","
                + "\"subscribe_count\":12,\"is_subscribed\":true}}";
        Object[] result = load(6001L);

        assertTrue(query, query.contains("id=6001"));
        assertEquals(1, result[0]);
        assertEquals(6001L, result[1]);
        EntryItem item = (EntryItem) result[2];
        assertEquals("Daily Tech", item.mName);
        assertEquals(12, item.mSubscribeCount);
        assertTrue(item.isSubscribed());
        assertEquals(item, EntryItemLoader.getInstance().entryItemCache.get(6001L));
    }

    @Test
    public void errorAnswerGivesNoEntry() throws Exception {
        answer = "{\"message\":\"error\"}";
        Object[] result = load(6002L);

        assertNull(result[2]);
        assertNull(EntryItemLoader.getInstance().entryItemCache.get(6002L));
    }
}
