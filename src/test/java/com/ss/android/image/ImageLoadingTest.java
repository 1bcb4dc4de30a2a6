/*
 * Writes a 200x100 red PNG to the path ImageManager gives for an ImageInfo's key, then asks
 * BaseImageLoader to display that info in a plain ImageView. The main looper is idled between
 * short sleeps until the worker thread's result is posted back, after which the shown bitmap must
 * be 100 wide and red. A second display of the same info must set the identical Bitmap object
 * right away, with no idling, which only a memory-cache hit allows.
 */
package com.ss.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An image shown by the image loader from the file the image manager keeps for its URL: decoded
 * to the loader's width on a worker thread and shown on the main thread, then shown again at once
 * from the memory cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    @Test
    public void cachedImageFileIsShownThenServedFromMemory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageManager imageManager = new ImageManager(context);
        // mKey is derived by ImageInfo from the URL. The file is written at the manager's path for
        // that key, so the loader can find it without fetching the address.
        ImageInfo info = new ImageInfo("http://127.0.0.1/a.png", null);
        File file = new File(imageManager.getImagePath(info.mKey));
        // The cache directory may not exist yet in a fresh test application, so its parents are
        // made before the write.
        file.getParentFile().mkdirs();
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Among this loader's numeric arguments is the width the shown bitmap is checked against:
        // the 200-wide source must come out 100 wide.
        BaseImageLoader loader = new BaseImageLoader(context, new TaskInfo(), 4, 2, 2, imageManager, 100, 100, 0);
        ImageView view = new ImageView(context);
        loader.displayImage(view, info, false);
        // Up to 100 rounds of a 20 ms sleep, about 2 s, give the worker time to decode; idle then
        // runs the callback it posted to the main looper.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(shown);
        // The 200-wide source scaled to the loader's width of 100 halves it.
        assertEquals(100, shown.getWidth());
        // re-encoded as JPEG in RGB 565: red stays red within the format's steps
        int pixel = shown.getPixel(10, 10);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);

        ImageView second = new ImageView(context);
        loader.displayImage(second, info, false);
        // assertSame, not assertEquals: the second view must hold the very Bitmap of the first,
        // set synchronously because no looper runs in between.
        assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }
}
