/*
 * Exercises OutEditActivity, the share target that turns an incoming ACTION_SEND either into a
 * start of the editor or into a return to the app's launch screen. Gallery is a minimal
 * ContentProvider that maps content uri strings to file paths through its static files map, and
 * BlingActivityTest reuses it. share builds the send intent, and nextStarted pumps the main Looper
 * until the activity starts something or five seconds pass. The tests check that the manifest
 * offers OutEditActivity, that a readable JPEG reaches EditorActivity with its file path, and that
 * plain text or a missing file leads back to the launch intent.
 */
package com.ss.android.bling.called;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.lite.ArticleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPictureTest {

    /** The gallery: its pictures' files by their content uris (the preview's stream is not served). */
    public static final class Gallery extends android.content.ContentProvider {
        public static final java.util.Map<String, String> files = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String file = files.get(uri.toString());
            if (file == null) {
                return null;
            }
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{file});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as image/jpeg, whatever file it maps to.
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update both report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * picture is null for the text share, and then no EXTRA_STREAM is put. setPackage keeps
     * resolution inside this app.
     */
    private static Intent share(String type, Uri picture) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (picture != null) {
            send.putExtra(Intent.EXTRA_STREAM, picture);
        }
        return send;
    }

    /**
     * Each round advances the main Looper by 200 ms and sleeps 20 ms of real time so work on other
     * threads can progress. After 5000 ms of wall-clock time it returns null, which the callers
     * assert against.
     */
    private static Intent nextStarted(OutEditActivity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aPictureAnotherAppSharesOpensInTheEditor() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 JPEG, so the shared file can actually be decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri shared = Uri.parse("content://media/external/images/media/7");
        // Gallery looks up the whole uri string, so the id 7 matters only as part of that key.
        Gallery.files.put(shared.toString(), picture.getPath());
        Intent send = share("image/jpeg", shared);
        // the manifest offers the app's editor to the other app's share
        boolean offered = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            offered |= OutEditActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(offered);

        // setClass pins the intent to OutEditActivity after the resolution check, so the build
        // doesn't depend on which matching activity is listed first.
        OutEditActivity out = Robolectric.buildActivity(OutEditActivity.class, send.setClass(
                RuntimeEnvironment.getApplication(), OutEditActivity.class)).setup().get();
        Intent editor = nextStarted(out);
        assertNotNull(editor);
        assertEquals("com.ss.android.bling.editor.EditorActivity", editor.getComponent().getClassName());
        // The editor receives the file path Gallery reported, not the content uri.
        assertEquals(picture.getPath(), editor.getStringExtra("media_path"));
        assertEquals("outside", editor.getStringExtra("from"));
        assertTrue(out.isFinishing());
    }

    @Test
    public void whatIsNotAPictureOrCannotBeReadGoesBackToTheAppsStart() throws Exception {
        // The expected class comes from ArticleApplication.getLaunchIntent, so the test follows
        // whichever screen the app launches into.
        String start = ((ArticleApplication) RuntimeEnvironment.getApplication()).getLaunchIntent().getComponent().getClassName();

        OutEditActivity text = Robolectric.buildActivity(OutEditActivity.class,
                share("text/plain", null).setClass(RuntimeEnvironment.getApplication(), OutEditActivity.class)).setup().get();
        // Text is refused without any polling: the launch screen is already started by the end of
        // setup.
        assertEquals(start, shadowOf(text).getNextStartedActivity().getComponent().getClassName());
        assertTrue(text.isFinishing());

        // a gallery picture whose file is gone
        Robolectric.setupContentProvider(Gallery.class, "media");
        // gone.jpg is never written, so the uri maps to a path with no file behind it.
        File gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg");
        Uri missing = Uri.parse("content://media/external/images/media/8");
        Gallery.files.put(missing.toString(), gone.getPath());
        OutEditActivity unreadable = Robolectric.buildActivity(OutEditActivity.class,
                share("image/jpeg", missing).setClass(RuntimeEnvironment.getApplication(), OutEditActivity.class)).setup().get();
        // Unlike the text case, this fallback is polled for with nextStarted.
        Intent back = nextStarted(unreadable);
        assertNotNull(back);
        assertEquals(start, back.getComponent().getClassName());
    }
}
