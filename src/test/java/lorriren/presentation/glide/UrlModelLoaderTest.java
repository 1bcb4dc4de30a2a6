/*
 * Downloads a file through Glide with UrlKey as the model and checks that the bytes match what the
 * test server serves. The second test clears the cached static request headers under an Arabic
 * locale, so they are rebuilt with other digits. download waits on a side thread while the main
 * looper is run, and forgetHeaders clears the static fields by reflection.
 */
package lorriren.presentation.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.ss.android.article.base.feature.FeedTestServer;


import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import lorriren.presentation.c.RequestHeaders;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlModelLoaderTest {
    /**
     * The exact bytes served, compared byte for byte with the downloaded file.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4, 5};
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        // files serves raw bytes under a path, not JSON.
        FeedTestServer.files.put("/cover/7.png", IMAGE);
    }

    @Test
    public void aUrlKeyLoadsThroughTheAppsLoader() throws Exception {
        // the app's start set the request headers and registered the app_model bean
        assertArrayEquals(IMAGE, download("/cover/7.png"));
        // A single request shows the loader fetched the file once.
        assertEquals(1, FeedTestServer.requestsTo("/cover/7.png").size());
    }

    @Test
    public void aUrlKeyLoadsUnderALocaleWithOtherDigits() throws Exception {
        // the request headers are made once per process: the next request makes them under Arabic digits
        Locale locale = Locale.getDefault();
        // Clearing first makes the next request rebuild the headers while the Arabic default is in
        // force.
        forgetHeaders();
        Locale.setDefault(new Locale("ar"));
        try {
            FeedTestServer.files.put("/cover/8.png", IMAGE);
            assertArrayEquals(IMAGE, download("/cover/8.png"));
        } finally {
            Locale.setDefault(locale);
            // Cleared again, so later tests rebuild the headers under the restored locale.
            forgetHeaders();
        }
    }

    private static byte[] download(String path) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // downloadOnly gives a Future of the cached file, not a decoded image.
        Future<File> file = Glide.with(context).downloadOnly().load(new UrlKey(FeedTestServer.host() + path)).submit();
        // The wait runs on another thread, because Glide needs the main looper run to finish. It
        // is bounded at 10 seconds.
        FutureTask<File> waiting = new FutureTask<>(() -> file.get(10, TimeUnit.SECONDS));
        new Thread(waiting).start();
        // Up to 200 rounds, each running 50 ms of main looper time and sleeping 20 ms, until the
        // wait ends.
        for (int i = 0; i < 200 && !waiting.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // get rethrows a failed or timed-out download, so the test fails there.
        return Files.readAllBytes(waiting.get().toPath());
    }

    private static void forgetHeaders() throws ReflectiveOperationException {
        for (String name : new String[]{"instance", "userAgent"}) {
            Field field = RequestHeaders.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both fields are static, so null is passed as the object.
            field.set(null, null);
        }
    }
}
