package com.ss.android.article.base.feature.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.UrlUtils;
import com.ss.ttvideoengine.model.VideoDataContainer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video API: where a video plays from, asked of the API host. */
@RunWith(RobolectricTestRunner.class)
public class GetPlayUrlThreadTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Message fetch(String videoId) throws Exception {
        final AtomicReference<Message> result = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                result.set(copy);
            }
        };
        new GetPlayUrlThread(handler, 0, videoId, 12, "video", 1, 0, true).start();
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void theVideoApiAnswersWhereTheVideoPlaysFromAndAFailureIsTriedTwice() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video/play/", exchange -> {
            calls.incrementAndGet();
            String query = exchange.getRequestURI().getQuery();
            boolean known = query.contains("video_id=v1");
            byte[] body = ("{\"message\":\"success\",\"data\":{\"video_id\":\"v1\",\"video_list\":{\"video_1\":"
                    + "{\"main_url\":\"http://127.0.0.1/v1.mp4\",\"definition\":\"360p\"}}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 500, known ? body.length : -1);
            if (known) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        UrlUtils.setApiHost("http://127.0.0.1:" + server.getAddress().getPort());

        Message ok = fetch("v1");
        assertEquals(GetPlayUrlThread.MSG_OK, ok.what);
        assertEquals("http://127.0.0.1/v1.mp4", ((VideoDataContainer) ok.obj).videoModel.videoInfo.mainUrl);

        calls.set(0);
        Message failed = fetch("v2");
        assertEquals(GetPlayUrlThread.MSG_ERROR, failed.what);
        assertEquals(2, calls.get());
        assertEquals("api fail", failed.getData().getString("error1"));
        assertTrue(failed.getData().getString("url").contains("video_id=v2"));
    }
}
