package com.ss.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.facebook.drawee.controller.BaseControllerListener;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.image.model.ImageInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Images not yet in the cache, as the app's start sets the image module up: an avatar downloaded
 * by the feed's loader through the image service (the first of its addresses that answers) and
 * shown cut to a circle (kept so in the cache), and an image shown by an AsyncImageView through Picasso.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private String base;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        FeedTestServer.files.put("/red.png", png.toByteArray());
        base = FeedTestServer.host();
        context = RuntimeEnvironment.getApplication();
        // as the app's start does
        AppHelpers.setAppContext(RuntimeEnvironment.getApplication());
        ImageInitializer.init(context);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // the clock moves too: Picasso hands its results over in timed batches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void avatarIsDownloadedFromTheFirstAnsweringAddressAndRounded() throws Throwable {
        ImageManager imageManager = new ImageManager(context);
        FeedLoader loader = new FeedLoader(0, new TaskInfo(), imageManager, 40, 40, true);
        ImageView view = new ImageView(context);
        loader.loadImage(view, base + "/red.png");
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);

        // cut to a square (the circle's), and kept so for the next load
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        String key = com.bytedance.common.utility.DigestUtils.md5Hex(base + "/red.png");
        assertTrue(new File(imageManager.getRoundImagePath(key)).isFile());

        // the image's own address fails: the next one of its list is fetched
        File dir = new File(context.getCacheDir(), "fallback");
        assertTrue(ImageServiceDelegate.getInstance().startDownloadWithName(context, -1, base + "/missing.png",
                "[{\"url\":\"" + base + "/red.png\"}]", dir.getPath(), null, "a.dat", null, "a", new TaskInfo()));
        assertTrue(new File(dir, "a.dat").length() > 0);
    }

    @Test
    public void asyncImageViewShowsTheImageOfItsUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncImageView view = new AsyncImageView(activity);
        activity.setContentView(view);
        Image image = new Image();
        image.url = base + "/missing.png";
        image.url_list = new ArrayList<>();
        Image.UrlItem item = new Image.UrlItem();
        item.url = base + "/red.png";
        image.url_list.add(item);
        AtomicReference<Object> loaded = new AtomicReference<>();
        view.setImageWithCallbacks(image, new BaseControllerListener<Object>() {
            @Override
            public void onFinalImageSet(String id, Object info, Animatable animatable) {
                loaded.set(info);
            }
        });
        // Robolectric's window stays gone: the controller is attached as a shown view's is
        view.getController().onAttach();
        waitFor(() -> loaded.get() != null);

        assertNotNull(loaded.get());
        Bitmap bitmap = ((BitmapDrawable) (Drawable) loaded.get()).getBitmap();
        assertEquals(60, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
    }

    @Test
    public void twoViewsShowingTheSameGifBothHearOfItsLoad() throws Exception {
        // a 1x1 GIF
        FeedTestServer.files.put("/dot.gif", Base64.decode(
                "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        activity.setContentView(row);
        Image image = new Image();
        image.url = base + "/dot.gif";
        image.type = Image.TYPE_GIF;
        image.gif_image_info = new ImageInfo(image.url, null);
        image.gif_image_info.mIsGif = true;
        List<AsyncImageView> views = new ArrayList<>();
        AtomicInteger finished = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            AsyncImageView view = new AsyncImageView(activity);
            row.addView(view);
            // shown or failed (where GIFs cannot be decoded), each view hears the end of its load
            view.setImageWithCallbacks(image, new BaseControllerListener<Object>() {
                @Override
                public void onFinalImageSet(String id, Object info, Animatable animatable) {
                    finished.incrementAndGet();
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    finished.incrementAndGet();
                }
            });
            views.add(view);
        }
        for (AsyncImageView view : views) {
            view.getController().onAttach();
        }
        waitFor(() -> finished.get() == 2);

        assertEquals(2, finished.get());
    }
}
