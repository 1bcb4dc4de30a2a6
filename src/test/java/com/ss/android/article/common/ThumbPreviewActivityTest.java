/*
 * Starts ThumbPreviewActivity from a list of images whose URLs point at the test server, each
 * serving the same small PNG. The started helper catches the intent that
 * ThumbPreviewActivity.start records on the application, and each test builds the activity from
 * it. The first test opens on index 1 of three and checks the page label, the pager position, a
 * disabled save button and the request for the second picture. The second passes an empty list and
 * expects the activity to be finishing after create.
 */
package com.ss.android.article.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.image.Image;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen preview of a page's pictures (ThumbPreviewActivity.start): it opens on the chosen
 * picture, shows which of how many it is, asks the picture of the server on 127.0.0.1 and offers no
 * saving before it has loaded; without pictures it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbPreviewActivityTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /**
     * Encoded PNG bytes, built before each test and served for every picture path.
     */
    private byte[] png;

    /**
     * Despite its name, this builds a 4×3 ARGB bitmap and encodes it as PNG; the rule starts the
     * server.
     */
    @Before
    public void startServer() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
    }

    private Image image(String path) {
        // Registers the bytes at the path, so the image URL built below resolves on the test
        // server.
        FeedTestServer.files.put(path, png);
        Image image = new Image();
        image.url = FeedTestServer.host() + path;
        // The stated 400×300 size is not the 4×3 size of the served PNG.
        image.width = 400;
        image.height = 300;
        return image;
    }

    private static Intent started(List<Image> images, int index) {
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application context; Robolectric records the intent instead of
        // launching it.
        ThumbPreviewActivity.start(app, images, index);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void thePreviewOpensOnTheChosenPictureAndAsksItOfItsServer() throws Exception {
        List<Image> images = new ArrayList<>();
        images.add(image("/img/1.png"));
        images.add(image("/img/2.png"));
        images.add(image("/img/3.png"));
        ThumbPreviewActivity activity = Robolectric.buildActivity(ThumbPreviewActivity.class, started(images, 1)).setup().get();
        TextView page = (TextView) activity.findViewById(R.id.page_number);
        View save = activity.findViewById(R.id.save_textview);

        assertFalse(activity.isFinishing());
        // Index 1 shows as "2/3": the index plus one over a count of three.
        assertEquals("2/3", page.getText().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.screenshot_gallery)).getCurrentItem());
        // Save stays disabled until the picture has loaded.
        assertFalse("nothing to save before the picture came", save.isEnabled());

        // the chosen picture is asked of its server
        FeedTestServer.await(() -> FeedTestServer.request("/img/2.png") != null);
        assertTrue(FeedTestServer.request("/img/2.png") != null);
    }

    @Test
    public void withoutPicturesThePreviewCloses() {
        // Only create() runs: an empty list finishes the activity already there.
        ThumbPreviewActivity activity = Robolectric.buildActivity(ThumbPreviewActivity.class,
                started(new ArrayList<Image>(), 0)).create().get();
        assertTrue(activity.isFinishing());
    }
}
