/*
 * Drives the camera page under Robolectric to check that picking a filter or a sticker in its
 * bottom lists sets the matching effect on the page's camera parameters. Before each test, one
 * front-facing shadow camera is registered and the camera permission is granted. The static
 * helpers wipe the sticker folder, run the main looper, open the main activity, lay out a list and
 * tap a row, and write small zips; StickerDownloadTest reuses them. Sticker files must be on disk
 * before openCameraPage runs, because the page reads that folder as it starts.
 */
package com.ss.android.eyeu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraEffectsTest {

    @Before
    public void phoneWithAFrontCamera() {
        // Without a registered camera the page has no device to open, and index 0 is the only one
        // here.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The camera's folder is the process's (set once at the first start): no sticker of another test. */
    static void noStickersOnDisk() {
        // Called only for its side effect; the returned application is discarded.
        RuntimeEnvironment.getApplication();
        // Removes the folder given for the stickers kind with an empty name, along with everything
        // under it, so no zip left by an earlier test in this process gets listed.
        FileUtils2.deleteRecursively(new File(FileUtils2.getUnzipDir("stickers", "")));
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms and runs every message due in that window, so
        // posted work and short delays complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static CameraFragment openCameraPage() throws InterruptedException {
        // setup() runs create, start, resume and visible, so the camera fragment is attached by
        // the time this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the stickers on disk are read off the main thread, then handed to the page
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
        // Returns null if no fragment has this tag; a fragment of another type would throw a
        // ClassCastException here.
        return (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("CAMERA_FRAGMENT");
    }

    static void clickItem(View page, int listId, int position) {
        RecyclerView list = page.findViewById(listId);
        // The list is measured and laid out at 1080 by 1920 by hand so that rows get bound;
        // without a layout findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void zip(File file, String... names) throws Exception {
        // The parent folder may have just been deleted by noStickersOnDisk, so it is created
        // first.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as UTF-8, so a test can read a file back and
                // compare it with its name.
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
    }

    @Test
    public void aChosenFilterGoesToThePreview() throws Exception {
        CameraFragment page = openCameraPage();
        View root = page.getView();

        root.findViewById(R.id.filter_icon).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.masks_rv).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.stickers_rv).getVisibility());

        // the filters after "original": hs_shuirun, hs_qingchun, hs_tianmi, ...
        clickItem(root, R.id.masks_rv, 3);
        // Row index and filterId match: tapping row 3 gives filterId 3.
        assertEquals(3, page.filterId);
        assertEquals(FileUtils2.getUnzipDir("filter", "hs_tianmi"), page.cameraParams.filter.dirPath);

        clickItem(root, R.id.masks_rv, 0);
        // Row 0 is the "original" entry; it clears the filter and leaves an empty directory path.
        assertEquals(0, page.filterId);
        assertEquals("", page.cameraParams.filter.dirPath);

        // the face tab shows the beauty sliders, which start at the page's levels
        root.findViewById(R.id.face_icon).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.seekbars_container).getVisibility());
        // The slider's level is divided by 100: for example, a beautyLevel of 60 would give a
        // smoothness of 0.6, compared within 0.001.
        assertEquals(page.beautyLevel / 100f, page.cameraParams.beauty.smoothness, 0.001f);
    }

    @Test
    public void aStickerOnDiskIsOfferedChosenAndCanBeTakenOff() throws Exception {
        noStickersOnDisk();
        // The zip is written before the page opens, since the page reads the sticker folder only
        // as it starts.
        zip(new File(FileUtils2.getUnzipFilePath("stickers", "cat.zip")), "cat.json");

        CameraFragment page = openCameraPage();
        View root = page.getView();
        // the page picks the first sticker of the list it is given
        assertTrue(FeedTestServer.await(() -> page.pendantId == 1));
        assertEquals(FileUtils2.getUnzipDir("stickers", "cat"), page.cameraParams.sticker.localDir);

        // Tapping row 0 takes the sticker off, so the id drops to 0 and the directory becomes
        // empty.
        clickItem(root, R.id.stickers_rv, 0);
        assertEquals(0, page.pendantId);
        assertEquals("", page.cameraParams.sticker.localDir);
    }
}
