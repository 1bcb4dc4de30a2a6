package com.ss.android.eyeu.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.ss.android.bling.newshare.ShareActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditAfterShotTest {

    @Before
    public void theAppsImages() {
        // the Facebook SDK's library starts it through its init provider, as on a phone
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ss.android.article.lite.FacebookInitProvider");
    }

    static File shot(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static Intent waitForStart(android.app.Activity activity) throws InterruptedException {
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
    public void thePhotoJustTakenIsSavedAtItsSizeIntoTheCameraFolderAndShared() throws Exception {
        File photo = shot("lastImage.jpg", 90, 160);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("meida_type_key", 1)
                .putExtra("CAMERA_ROTATION", 0)
                .putExtra("IMAGE_WIDTH", 90)
                .putExtra("IMAGE_HEIGHT", 160)
                .putExtra("IMAGE_PATH", photo.getPath())
                .putExtra("preview_size", 0);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.findViewById(R.id.simpledraweeview_image).isShown());

        editor.findViewById(R.id.iv_save).performClick();
        Intent share = waitForStart(editor);
        assertNotNull("the saved photo goes to the share page", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Uri saved = share.getParcelableExtra("image_uri");
        File file = new File(saved.getPath());
        assertEquals(FileUtils2.getPhotoDir(), file.getParentFile());
        assertTrue(file.getName().matches("eyeu_\\d{8}_\\d{6}\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        assertEquals(90, size.outWidth);
        assertEquals(160, size.outHeight);
    }

    @Test
    public void aVideoIsWrittenThroughIntoTheVideoFolderAndShared() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "record.mp4");
        byte[] frames = "not really frames".getBytes("UTF-8");
        java.nio.file.Files.write(video.toPath(), frames);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("meida_type_key", 2)
                .putExtra("VIDEO_PATH", video.getPath())
                .putExtra("VIDEO_WIDTH", 72)
                .putExtra("VIDEO_HEIGHT", 128)
                .putExtra("preview_size", 1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.findViewById(R.id.video_view).isShown());
        assertTrue(!editor.findViewById(R.id.simpledraweeview_image).isShown());

        editor.findViewById(R.id.iv_save).performClick();
        Intent share = waitForStart(editor);
        assertNotNull(share);
        File file = new File(((Uri) share.getParcelableExtra("image_uri")).getPath());
        assertEquals(FileUtils2.getVideoDir(), file.getParentFile());
        assertTrue(file.getName().matches("eyeu_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(new String(frames, "UTF-8"), new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));

        // back closes the editor
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theGifsShareHandsTheGifOn() throws Exception {
        shot("frame_0.jpg", 90, 160).renameTo(new File(FileUtils2.getGifImagesDir(RuntimeEnvironment.getApplication()), "frame_0.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("meida_type_key", 3)
                .putExtra("NORMAL_GIF_PATH", shot("normal.gif", 90, 160).getPath())
                .putExtra("FAST_GIF_PATH", shot("fast.gif", 90, 160).getPath());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        editor.findViewById(R.id.iv_share).performClick();
        // no share app is installed here: the share opens the system's chooser with the gif
        Intent chooser = waitForStart(editor);
        assertNotNull("share hands the gif on", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".gif"));
        // the gif is the frames encoded, at their size
        byte[] gif = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        assertEquals(90, (gif[6] & 0xff) | (gif[7] & 0xff) << 8);
        assertEquals(160, (gif[8] & 0xff) | (gif[9] & 0xff) << 8);
        assertEquals(';', gif[gif.length - 1]);
    }
}
