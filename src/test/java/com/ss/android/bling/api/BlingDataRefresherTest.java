/*
 * Checks the template refresh that the app runs at its start. The server and the base URL property
 * are set before Robolectric creates the Application. The test then reads the beans that start
 * registered and waits for the preload queue to fill.
 */
package com.ss.android.bling.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.download.StickerPreloadService;

import java.util.ArrayList;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlingDataRefresherTest {
    /** Up before the app's start, which builds the API client on the setting "bling.api.base_url". */
    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestServer.start();
        // Three templates with 2, 0 and 1 assets, so three URLs should be queued.
        FeedTestServer.answers.put("/template", "{\"code\":0,\"data\":{\"templates\":["
                + "{\"id\":\"t1\",\"assets\":[\"http://127.0.0.1:1/stickers/a.png\",\"http://127.0.0.1:1/stickers/b.png\"]},"
                + "{\"id\":\"t2\",\"assets\":[]},"
                + "{\"id\":\"t3\",\"assets\":[\"http://127.0.0.1:1/stickers/c.png\"]}]}}");
        System.setProperty("bling.api.base_url", FeedTestServer.host());
    }

    @AfterClass
    public static void stopServer() {
        // Set to empty rather than removed, so classes run later get an empty base URL.
        System.setProperty("bling.api.base_url", "");
        FeedTestServer.stop();
    }

    @Test
    public void refreshedTemplatesAreKeptAndTheirAssetsQueuedForPreload() throws Exception {
        // the app's start refreshes the templates with the beans it registered
        AppModel appModel = BeanManager.getInstance().getBean("app_model");
        StickerPreloadService preload = BeanManager.getInstance().getBean("download_kit");

        // Up to ten seconds of real time: each round runs the main looper's due tasks and sleeps
        // 20 ms until three URLs are queued; on timeout the asserts below fail.
        long end = System.currentTimeMillis() + 10000;
        while ((preload.pendingUrls == null || preload.pendingUrls.size() < 3) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        NTemplateResponse kept = appModel.getCustomProperty(AppModel.Property.Templates,
                new NTemplateResponse.TemplateStringer());
        assertEquals(3, kept.data.templates.size());
        ArrayList<String> queued = new ArrayList<>(preload.pendingUrls);
        assertEquals(3, queued.size());
        // t1's a and b come first and t2 adds none, so c from t3 is third, at index 2.
        assertEquals("http://127.0.0.1:1/stickers/c.png", queued.get(2));
    }
}
