/*
 * Tests MediaInfoLoader against a content provider registered under MediaStore.AUTHORITY that
 * serves 151 rows. Run through an Observable, the loader emits a folder's pictures in pages of at
 * most 100 and stores the whole list in MediaInfoCache under the bucket id. A second load that may
 * use the cache emits that cached list as its only item. MediaInfoCache.getInstance returns a
 * shared instance, so the second load sees what the first one stored.
 */
package com.ss.android.bling.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class FolderPicturesTest {

    /** The media store: 150 pictures in the camera folder and one screenshot, newest first. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, selection and order and counts i down from 150 to 0, so ids and times
         * descend and the newest row comes first. Row 0 is in bucket "shots" and all others in
         * "camera". When args are given, rows whose bucket differs from args[0] are skipped, so
         * "camera" yields 150 rows.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 150; i >= 0; i--) {
                String bucket = i == 0 ? "shots" : "camera";
                if (args != null && !args[0].equals(bucket)) {
                    continue;
                }
                // Each row holds eight values in a fixed order, so the caller's columns array must
                // name eight columns in that order. Row 150 gets path /sdcard/DCIM/150.jpg and
                // time 150000.
                cursor.addRow(new Object[] {i, "/sdcard/DCIM/" + i + ".jpg", 0, 1000L * i, bucket,
                        i == 0 ? "Screenshots" : "Camera", 640, 480});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aFolderComesInPagesOfAHundredAndIsKept() {
        // Registers the provider before the loader queries, so the loader's queries reach it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        MediaInfoCache cache = MediaInfoCache.getInstance();
        List<List<MediaInfo>> pages = new ArrayList<>();
        // toBlocking().forEach runs the Observable to completion on this thread, so pages is full
        // when the asserts run. Each item is cast to a page list.
        Observable.create(new MediaInfoLoader(cache, false, "camera", RuntimeEnvironment.getApplication()))
                .toBlocking().forEach(page -> pages.add((List<MediaInfo>) page));

        // 150 camera rows in pages of 100 give one full page of 100, then 50.
        assertEquals(2, pages.size());
        assertEquals(100, pages.get(0).size());
        assertEquals(50, pages.get(1).size());
        MediaInfo newest = pages.get(0).get(0);
        assertEquals("/sdcard/DCIM/150.jpg", newest.path);
        assertEquals("camera", newest.bucketId);
        assertEquals(640, newest.width);
        assertEquals(150, cache.mediaCache.get("camera").size());

        // a load that may use the cache answers at once from it
        List<Object> again = new ArrayList<>();
        Observable.create(new MediaInfoLoader(cache, true, "camera", RuntimeEnvironment.getApplication()))
                .toBlocking().forEach(again::add);
        assertEquals(1, again.size());
        // Identity, not equality: the cached list object itself is emitted.
        assertTrue(again.get(0) == cache.mediaCache.get("camera"));
    }
}
