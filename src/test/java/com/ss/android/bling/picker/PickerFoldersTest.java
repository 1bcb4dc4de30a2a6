package com.ss.android.bling.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ss.android.bling.picker.model.Bucket;
import com.ss.android.bling.utils.FolderPicturesTest;
import com.ss.android.bling.utils.PickerItemCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerFoldersTest {

    /** The device's pictures, newest first, as the media store answers the picker. */
    public static class Pictures extends FolderPicturesTest.Pictures {
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {3L, "camera", "Camera", 300L});
            cursor.addRow(new Object[] {2L, "shots", "Screenshots", 200L});
            cursor.addRow(new Object[] {1L, "camera", "Camera", 100L});
            return cursor;
        }
    }

    @Test
    public void listsAllPicturesThenEachFolder() throws Exception {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        List<List<Bucket>> answers = new ArrayList<>();
        PickerItemCache.getInstance().loadPickerItems(RuntimeEnvironment.getApplication(), false)
                .subscribe(answers::add);
        long deadline = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("the folders arrive on the main thread", answers.isEmpty());

        List<Bucket> buckets = answers.get(0);
        assertEquals(3, buckets.size());
        assertEquals("all_piv_id", buckets.get(0).bucketId);
        assertEquals(3, buckets.get(0).imgCount);
        assertEquals(300L, buckets.get(0).modifiedTime);
        assertEquals("Camera", buckets.get(1).bucketName);
        assertEquals(2, buckets.get(1).imgCount);
        assertEquals(1, buckets.get(2).imgCount);
    }
}
