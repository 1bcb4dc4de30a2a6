/*
 * Checks how a sticker that is not yet on disk gets fetched when it is tapped. Before each test, a
 * front shadow camera is registered, the permission is granted, the sticker folder is cleared, and
 * a zip holding dog.json, a dog/ folder entry and dog/frame_0.png is served at /stickers/dog.zip.
 * offer() replaces the page's sticker list with one item that points at the test server. A row tap
 * starts the download; waitFor then polls the server's request log and both status copies before
 * the checks on the unpacked files or on the retry count and reset state.
 */
package com.ss.android.eyeu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.effect.StickerItem;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.baselibrary.retrofitMode.mode.ShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void serveStickers() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Clears any dog sticker unpacked earlier in this process, so each download starts from
        // nothing.
        CameraEffectsTest.noStickersOnDisk();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"dog.json", "dog/", "dog/frame_0.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Directory entries, whose names end in a slash, get no content.
                if (!name.endsWith("/")) {
                    zip.write(name.getBytes("UTF-8"));
                }
                zip.closeEntry();
            }
        }
        // The bytes are taken only after the try block has closed the zip stream, because closing
        // writes the archive's central directory; before that the archive is incomplete.
        FeedTestServer.files.put("/stickers/dog.zip", bytes.toByteArray());
    }

    private StickerItem offer(CameraFragment page, String name) {
        ShareInfo info = new ShareInfo();
        info.text1 = name;
        // text2 carries the download address built from the test server's host; text1 and text3
        // take the sticker name.
        info.text2 = FeedTestServer.host() + "/stickers/" + name + ".zip";
        info.text3 = name;
        info.text4 = "fx_sticker";
        StickerItem item = new StickerItem(info);
        // The list holds one item, but the adapter shows it at row 1, because row 0 is the
        // no-sticker entry; hence the items.get(1) in waitFor.
        page.mBottomSheetView.setStickerList(Collections.singletonList(item));
        CameraEffectsTest.idle();
        return item;
    }

    private static long stickerRequests() {
        // Counts every logged request that contains " /stickers/", so retries are counted too.
        return FeedTestServer.requests.stream().filter(r -> r.contains(" /stickers/")).count();
    }

    private void waitFor(CameraFragment page, int requestCount, int status, StickerItem item) throws Exception {
        // Polls for up to 5 s until at least requestCount sticker requests have arrived and both
        // the offered item and the adapter's row-1 item have the wanted status. At the deadline it
        // returns without failing, and the asserts that follow report the problem.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline && (stickerRequests() < requestCount || item.status != status
                || page.mBottomSheetView.stickerAdapter.items.get(1).status != status)) {
            Thread.sleep(20);
            CameraEffectsTest.idle();
        }
        // One more sleep and idle after the condition is met let work posted right after the
        // status change run before the checks.
        Thread.sleep(50);
        CameraEffectsTest.idle();
    }

    @Test
    public void aChosenStickerIsDownloadedUnpackedAndPutOnThePreview() throws Exception {
        CameraFragment page = CameraEffectsTest.openCameraPage();
        StickerItem dog = offer(page, "dog");
        // Nothing is unpacked yet, so the item is not available before the tap.
        assertFalse(dog.isAvailable());

        CameraEffectsTest.clickItem(page.getView(), R.id.stickers_rv, 1);
        waitFor(page, 1, StickerItem.STATUS_DOWNLOADED, dog);

        assertEquals(1, stickerRequests());
        File folder = new File(FileUtils2.getUnzipDir("stickers", "dog"));
        // The downloaded zip stays inside the sticker folder, next to its unpacked content.
        assertTrue(new File(folder, "dog.zip").isFile());
        // The file content matches what serveStickers wrote into the entry: its own name.
        assertEquals("dog.json", new String(java.nio.file.Files.readAllBytes(new File(folder, "dog.json").toPath()), "UTF-8"));
        assertTrue(new File(folder, "dog/frame_0.png").isFile());
        // still the last choice: the sticker goes on
        assertEquals(1, page.pendantId);
        assertEquals(folder.getPath(), page.cameraParams.sticker.localDir);
    }

    @Test
    public void aStickerTheServerDoesNotHaveIsTriedTwiceThenOfferedAgain() throws Exception {
        CameraFragment page = CameraEffectsTest.openCameraPage();
        StickerItem gone = offer(page, "gone");

        CameraEffectsTest.clickItem(page.getView(), R.id.stickers_rv, 1);
        // The server has no gone.zip, so waitFor looks for two requests and for both status copies
        // back at 0.
        waitFor(page, 2, 0, gone);

        assertEquals(2, stickerRequests());
        // Nothing is kept on disk for a download that failed.
        assertFalse(new File(FileUtils2.getUnzipFilePath("stickers", "gone.zip")).exists());
        // the page wears no sticker meanwhile; the item can be tapped again
        assertEquals(-1, page.pendantId);
        assertEquals("", page.cameraParams.sticker.localDir);
        assertEquals(0, page.mBottomSheetView.stickerAdapter.items.get(1).status);
    }
}
