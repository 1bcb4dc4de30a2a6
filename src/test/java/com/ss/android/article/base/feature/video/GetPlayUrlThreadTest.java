package com.ss.android.article.base.feature.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.ttvideoengine.model.VideoDataContainer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video API: where a video plays from, asked of the API host. */
@RunWith(RobolectricTestRunner.class)
public class GetPlayUrlThreadTest {
    private static final String PLAY = "/video/play/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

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
        FeedTestServer.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void theVideoApiAnswersWhereTheVideoPlaysFromAndAFailureIsTriedTwice() throws Exception {
        // an unknown video: no answer (404)
        FeedTestServer.responders.put(PLAY, query -> !"v1".equals(query.getQueryParameter("video_id")) ? null
                : "{\"message\":\"success\",\"data\":{\"video_id\":\"v1\",\"video_list\":{\"video_1\":"
                + "{\"main_url\":\"http://127.0.0.1/v1.mp4\",\"definition\":\"360p\"}}}}");

        Message ok = fetch("v1");
        assertEquals(GetPlayUrlThread.MSG_OK, ok.what);
        assertEquals("http://127.0.0.1/v1.mp4", ((VideoDataContainer) ok.obj).videoModel.videoInfo.mainUrl);

        int asked = FeedTestServer.requestsTo(PLAY).size();
        Message failed = fetch("v2");
        assertEquals(GetPlayUrlThread.MSG_ERROR, failed.what);
        assertEquals(asked + 2, FeedTestServer.requestsTo(PLAY).size());
        assertEquals("api fail", failed.getData().getString("error1"));
        assertTrue(failed.getData().getString("url").contains("video_id=v2"));
    }
}
