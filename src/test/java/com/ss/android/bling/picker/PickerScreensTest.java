/*
 * Walks the picture picker's screens against fake media store providers. Pictures answers the
 * folder query with three rows from two buckets; Photos extends it with three real JPEG files for
 * a folder's page. await pumps the main Looper until a condition holds or five seconds pass, and
 * laidOut gives a RecyclerView a 1080 by 1920 layout so its view holders exist. The first test
 * goes from FolderActivity to PickImgActivity. The second goes from MainActivity through the
 * permission request and PreviewActivity to BlingActivity.
 */
package com.ss.android.bling.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.utils.FolderPicturesTest;
import com.ss.android.bling.utils.MediaInfo;
import com.ss.android.bling.utils.MediaInfoCache;
import com.ss.android.bling.utils.PickerItemCache;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    /** The device's pictures, newest first, as the media store answers the picker. */
    public static class Pictures extends FolderPicturesTest.Pictures {
        /**
         * Three rows in two buckets, camera with two pictures and shots with one, newest first;
         * the values fill the caller's columns by position.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {3L, "camera", "Camera", 300L});
            cursor.addRow(new Object[] {2L, "shots", "Screenshots", 200L});
            cursor.addRow(new Object[] {1L, "camera", "Camera", 100L});
            return cursor;
        }
    }

    /** Three pictures on disk in the camera folder, newest first, as the media store answers a folder's page. */
    public static class Photos extends Pictures {
        /**
         * Static and set by the test before the provider is installed, because Robolectric creates
         * the provider itself and query reads it from here.
         */
        static File[] files;

        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < files.length; i++) {
                // Row i gets id i + 1, and the fourth value falls 3000, 2000, 1000, so photo0
                // comes first. The 40 and 30 match the size of the written bitmaps.
                cursor.addRow(new Object[] {i + 1, files[i].getPath(), 0, 1000L * (3 - i), "camera", "Camera", 40, 30});
            }
            return cursor;
        }
    }

    /**
     * On timeout it simply returns; each caller follows with its own assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Without a measure and layout pass no view holders are bound, and
     * findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void theFolderListShowsEachFolderAndOpensItsPictures() throws Exception {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        PickerItemCache.getInstance().clearPickerItems();
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FolderActivity.class).putExtra("from", "home")).setup().get();
        RecyclerView list = folders.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        // Three entries for two buckets: position 0 counts all pictures and reads 3, and Camera
        // sits at position 1 with 2.
        assertEquals(3, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder camera = laidOut(list).findViewHolderForAdapterPosition(1);
        assertEquals("3", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sub_title)).getText().toString());
        assertEquals("Camera", ((TextView) camera.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) camera.itemView.findViewById(R.id.sub_title)).getText().toString());
        camera.itemView.performClick();
        Intent picker = shadowOf(folders).getNextStartedActivity();
        assertEquals(PickImgActivity.class.getName(), picker.getComponent().getClassName());
        // The extras bucket_id, bicket_name and from carry the folder and the flow's starting
        // point to the picker, and the folder screen finishes.
        assertEquals("camera", picker.getStringExtra("bucket_id"));
        assertEquals("Camera", picker.getStringExtra("bicket_name"));
        assertEquals("home", picker.getStringExtra("from"));
        assertTrue(folders.isFinishing());
    }

    @Test
    public void aPreviewedPictureIsTakenToTheTemplateScreen() throws Exception {
        Photos.files = new File[3];
        for (int i = 0; i < 3; i++) {
            Photos.files[i] = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(Photos.files[i])) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // The media cache is cleared so the picker reads from Photos rather than entries kept by
        // an earlier test.
        MediaInfoCache.getInstance().clearMediaCache();

        // the camera home's template entry opens the picker
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking bling starts PickImgActivity, and the picker is then built on that same intent.
        home.findViewById(R.id.bling).performClick();
        PickImgActivity picker = Robolectric.buildActivity(PickImgActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // the user allows the picker's request in the phone's dialog (a phone grants only what the
        // manifest declares)
        shadowOf(picker).getNextStartedActivity();
        // The grant follows the manifest: the permission is granted and reported granted only if
        // READ_EXTERNAL_STORAGE is declared there, and reported denied otherwise.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        boolean declared = Arrays.asList(picker.getPackageManager().getPackageInfo(picker.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(asked.requestedPermissions[0]);
        if (declared) {
            shadowOf(picker.getApplication()).grantPermissions(asked.requestedPermissions[0]);
        }
        // Robolectric shows no dialog, so the result callback is made by hand with the same
        // request code.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {declared ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // The picker shows three items once it has read all three rows from Photos.
        await(() -> grid.getAdapter().getItemCount() == 3);
        // Clicking badge_layout on position 1 opens the preview, and select_index carries that 1.
        laidOut(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.badge_layout).performClick();
        Intent previewIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(1, previewIntent.getIntExtra("select_index", -1));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        // preview_title is formatted with 2 and 3: the one-based place of index 1 among the 3
        // pictures.
        assertEquals(preview.getString(R.string.preview_title, 2, 3),
                ((TextView) preview.findViewById(R.id.title)).getText().toString());
        preview.findViewById(R.id.use_this).performClick();
        // The preview is finishing right after the click, while the template screen's start is
        // polled for below.
        assertTrue(preview.isFinishing());
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(preview).getNextStartedActivity()) != null);
        assertEquals(BlingActivity.class.getName(), next[0].getComponent().getClassName());
        // Index 1 is photo1, whose path comes back inside the MediaInfo parcel.
        assertEquals(Photos.files[1].getPath(), ((MediaInfo) next[0].getParcelableExtra("image_media_info")).path);
        assertEquals("home", next[0].getStringExtra("from"));
    }
}
