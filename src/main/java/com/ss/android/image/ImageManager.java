/*
 * Maps an image key to its file paths in two cache roots and offers helpers around those files:
 * sizing the cache, copying an image to the gallery, reading it back as a bitmap and cutting
 * bitmaps round. The primary root is the imageDir folder of the external cache, or the internal
 * one when getExternalCacheDir returns null, so both roots can be the same folder. Lookups try the
 * primary path, then the alternate one. The roots are fixed when the manager is built, so imageDir
 * must be set before that. Paths are built without touching the disk; ImageDownloadService's
 * downloads and cache trimming depend on this layout.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.common.utility.io.FileUtils;
import com.bytedance.common.utility.UIUtils;

import java.io.File;

/**
 * Where the app keeps downloaded images: a file per image key (the MD5 of its URL), in a folder
 * named by the key's first two characters, in the app's image folder (imageDir, set at the app's
 * start) of the external cache (the primary place) or of the internal cache (the alternate place,
 * used when no external storage is mounted).
 */
public class ImageManager {

    private static final String SUFFIX = ".dat";

    /**
     * Read only when a manager is built, so a change affects only managers built afterwards.
     */
    public static String imageDir = "images";

    private final File primaryRoot;
    private final File alternateRoot;

    public ImageManager(Context context) {
        File external = context.getExternalCacheDir();
        alternateRoot = new File(context.getCacheDir(), imageDir);
        // Without an external cache, the two roots are the same File, which calcCacheSize checks
        // so it does not count that folder twice.
        primaryRoot = external != null ? new File(external, imageDir) : alternateRoot;
        cacheDir = alternateRoot.getPath();
        sdcardCacheDir = primaryRoot.getPath();
    }

    public static boolean isStorageAvailable() {
        // Tells only whether external storage is mounted; it does not check the roots themselves.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The key under which a download of the image reports its progress. */
    public static String buildImageKey(String key) {
        // Returns the key unchanged.
        return key;
    }

    public static String getImageSuffix(String key) {
        // Every image gets the same suffix, whatever its key or format.
        return SUFFIX;
    }

    public static String getImageName(String key) {
        return key + SUFFIX;
    }

    /** The file name a download of the image is saved under. */
    public static String getDownloadName(String key) {
        return getImageName(key);
    }

    private static String subDir(String key) {
        // Example: key a1b2c3 goes in folder a1, so its image is primaryRoot/a1/a1b2c3.dat. A key
        // shorter than two characters goes in folder _.
        return key.length() >= 2 ? key.substring(0, 2) : "_";
    }

    public String getImageDir(String key) {
        return new File(primaryRoot, subDir(key)).getPath();
    }

    public String getImagePath(String key) {
        return new File(getImageDir(key), getImageName(key)).getPath();
    }

    public String getRoundImagePath(String key) {
        // The rounded copy sits beside the image as key_round.dat, and only in the primary place.
        return new File(getImageDir(key), key + "_round" + SUFFIX).getPath();
    }

    /** The folder a download of the image goes to. */
    public String getTempFilePath(String key) {
        // Downloads are given the primary folder itself, and getDownloadName gives the file name,
        // so a finished download lands exactly at getImagePath.
        return getImageDir(key);
    }

    public String getAlternateTempFilePath(String key) {
        // The alternate folder for the key; ImageLoader passes it as the download's fallback
        // folder.
        return new File(alternateRoot, subDir(key)).getPath();
    }

    public String getAlternateImagePath(String key) {
        return new File(getAlternateTempFilePath(key), getImageName(key)).getPath();
    }

    /** The bytes the cached images take, in both places. */
    public long calcCacheSize() {
        long size = sizeOf(primaryRoot);
        if (!alternateRoot.equals(primaryRoot)) {
            size += sizeOf(alternateRoot);
        }
        return size;
    }

    private static long sizeOf(File file) {
        // listFiles returns null for a plain file, whose length counts, and for a missing or
        // unreadable folder, which counts 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Copies the cached image of the key into the public pictures folder, for the gallery. */
    public void saveImage(Context context, String key, String uri) {
        // The primary copy is preferred; the alternate one is used when the primary is missing.
        File source = new File(getImagePath(key));
        if (!source.isFile()) {
            source = new File(getAlternateImagePath(key));
        }
        // A missing key, a missing file or unmounted external storage each end with the failure
        // toast and no copy.
        if (TextUtils.isEmpty(key) || !source.isFile() || !isStorageAvailable()) {
            UIUtils.showToast(context, R.string.image_save_fail);
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        FileUtils.ImageType type = FileUtils.getImageType(source.getPath());
        // The file's detected type names the extension in lower case, and an unrecognised type
        // gives jpg. For example, a type named GIF gives key.gif.
        String extension = type == FileUtils.ImageType.UNKNOWN ? "jpg" : type.name().toLowerCase();
        File target = new File(dir, key + "." + extension);
        if (FileUtils.copyFile(source.getPath(), dir.getPath(), target.getName())) {
            // The media scanner is told about the new file so it shows up in the gallery.
            MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
            UIUtils.showToast(context, R.string.image_save_success);
        } else {
            UIUtils.showToast(context, R.string.image_save_fail);
        }
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        // The circle uses the shorter side. Example: a 120 by 80 bitmap gives an 80 by 80 result
        // that keeps the middle 80 columns, starting at column 20.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn first. SRC_IN then keeps bitmap pixels only where the circle
        // is, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap toRoundCornerBitmap(Bitmap bitmap, int radius) {
        // Uses the same masking as toRoundBitmap, but over the whole bitmap, with corners of the
        // given radius instead of a circle.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /** Whether the image of the key is in the cache, in either place. */
    public boolean isImageCached(String key) {
        return new File(getImagePath(key)).isFile() || new File(getAlternateImagePath(key)).isFile();
    }
    /** The cached image of the key (primary place, else alternate), scaled down to about the size; null when not cached. */
    public Bitmap getBitmap(String key, int width, int height) {
        // A null key gives null at once, before any path is built.
        if (key == null) {
            return null;
        }
        File file = new File(getImagePath(key));
        if (!file.isFile()) {
            file = new File(getAlternateImagePath(key));
        }
        return file.isFile() ? com.ss.android.common.util.AppHelpers.decodeFileToSize(file.getPath(), width, height) : null;
    }

    /** The image folder of the internal cache (the alternate place) and of the external one (the primary place), for clearing. */
    public final String cacheDir;
    /**
     * Both hold the root paths taken in the constructor; when there is no external cache, they are
     * the same path.
     */
    public final String sdcardCacheDir;
}
