/*
 * Switches video preloading on through AppData's settings, then hands VideoCacheController two
 * video cells whose details allow preloading. A responder on /video/play/ answers only video id
 * vp2 with a play address and refuses vp1. The test expects the vp2 address to be stored in vp2's
 * data container and vp1 to have been asked exactly once. The After method switches the setting
 * off again, because AppData holds it beyond this test.
 */
package com.ss.android.article.base.feature.video.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A feed's video cell, shown with the server's preloading switched on, has the video API (on
 * 127.0.0.1) asked where its video plays from and keeps the answer for the player; a preload asks
 * once (a play asks twice), and a failed one lets the next cell's preload go.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreloadTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private static final String PLAY = "/video/play/";

    /**
     * Builds a cell whose article uses the same number for its two ids; video_preloading_flag 1
     * marks the video as one to preload, and the cell key is "c" plus the group id.
     */
    private static CellRef videoCell(long groupId, String videoId) throws Exception {
        Article article = new Article(groupId, groupId, 0);
        article.hasVideo = true;
        article.parseVideoDetail(new JSONObject().put("video_id", videoId).put("video_preloading_flag", 1));
        return new CellRef("c" + groupId, 0L, article);
    }

    @After
    public void switchPreloadingOff() throws Exception {
        AppData.getInstance3().applySettings(new JSONObject().put("video_preloading_enabled", 0));
    }

    @Test
    public void aShownVideoCellPreloadsItsPlayAddressAskingOnce() throws Exception {
        AppData.getInstance3().applySettings(new JSONObject().put("video_preloading_enabled", 1));
        // The address sits in video_list.video_1.main_url and points at the test server; it is
        // read back as playInfo.videoInfo1.mainUrl.
        String answer = new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("video_id", "vp2").put("video_list", new JSONObject().put("video_1", new JSONObject()
                        .put("main_url", FeedTestServer.host() + "/media/vp2.mp4")))).toString();
        // The responder chooses the body per request: vp2 gets the address, anything else,
        // including vp1, gets an error.
        FeedTestServer.responders.put(PLAY, asked -> "vp2".equals(asked.getQueryParameter("video_id"))
                ? answer : "{\"message\":\"error\"}");

        VideoCacheController controller = VideoCacheController.getInstance();
        // vp1's preload fails, and vp2's preload must still go out after it.
        controller.tryPreLoadVideoInCell(videoCell(901L, "vp1"));
        controller.tryPreLoadVideoInCell(videoCell(902L, "vp2"));

        // Waits until the controller holds a data container for vp2, meaning its answer has been
        // parsed.
        assertTrue(FeedTestServer.await(() -> controller.getDataContainer("vp2") != null));
        assertEquals(FeedTestServer.host() + "/media/vp2.mp4",
                controller.getDataContainer("vp2").playInfo.videoInfo1.mainUrl);
        int asked = 0;
        // Counts the recorded play requests for vp1: exactly one shows the failed preload is not
        // retried.
        for (String request : FeedTestServer.requestsTo(PLAY)) {
            asked += request.contains("video_id=vp1") ? 1 : 0;
        }
        assertEquals(1, asked);
    }
}
