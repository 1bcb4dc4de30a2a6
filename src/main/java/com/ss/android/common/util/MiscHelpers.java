/*
 * Static helpers used across the program: reading app settings, closing streams, share texts and
 * URLs for several content models, network and device identifiers, zip checks, file hashing,
 * reading an apk's zip comment, bitmap decoding, scaling and saving, GL texture upload, Glide
 * request options, OkHttp posts, toasts, and removing duplicate update entries. The one piece of
 * shared state is the application context: init must store it before getCacheDir or
 * getScreenLongerSide is called, and until then the settings getters return 0. Every image-URL
 * helper ends in the ImageInfo overload, and both title helpers end in shareTitle. The scaling
 * helpers decode with a power-of-two sample size, optionally resize exactly, and then write
 * through saveBitmap.
 */
package com.ss.android.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The program's static helpers for streams, files, bitmaps, image loading options, device ids and
 * settings (the obfuscator had merged them under Glide's Registry name).
 */
public final class MiscHelpers {
    /**
     * Holds the application context rather than an activity, so keeping it in a static field holds
     * no screen alive; it stays null until init receives a non-null application.
     */
    private static Context appContext;

    private MiscHelpers() {
    }

    /** Keeps the application context, at start-up. */
    public static void init(Application application) {
        if (application != null) {
            appContext = application.getApplicationContext();
        }
    }

    /** The app's cache directory. */
    public static File getCacheDir() {
        return appContext.getCacheDir();
    }

    private static SharedPreferences settings() {
        // Opens the private "app_setting" preferences on each call; the platform caches the
        // instance per name, so repeated calls are cheap.
        return appContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    /** The search bar style of the settings (3: search tab in the top bar). */
    public static int getSearchBarStyle() {
        // Testing appContext first makes calls made before init return the default 0 instead of
        // throwing; a missing key also gives 0.
        return appContext == null ? 0 : settings().getInt("search_bar_style", 0);
    }

    /** The search engine of the top bar's search tab (1: the web search engine). */
    public static int getSearchEngine() {
        return appContext == null ? 0 : settings().getInt("search_engine", 0);
    }

    // ---- streams and collections ----

    /** Closes quietly. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a RuntimeException from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** True when the collection is null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The uris as a list, for an intent's parcelable extra. */
    public static ArrayList<Uri> toUriList(Uri[] uris) {
        // The array is copied into an ArrayList, the type putParcelableArrayListExtra takes; a
        // null array gives an empty list, not null.
        return uris == null ? new ArrayList<Uri>() : new ArrayList<>(Arrays.asList(uris));
    }

    /** True when the string is null or empty. */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** The URL to share for the image: its full uri where it has one, else its first mirror. */
    public static String getShareImageUrl(com.ss.android.image.model.ImageInfo info) {
        return com.ss.android.image.model.ImageInfo.getUrlFromImageInfo(info, true);
    }

    /** The share text of a media account: its name, description and link, worded for one's own account or another's. */
    public static String getShareText(Context context, com.ss.android.article.common.share.model.MediaAccountItem item, boolean isSelf) {
        String format = context.getString(isSelf ? com.ss.android.article.common.share.R.string.pgc_share_my_content_fmt
                : com.ss.android.article.common.share.R.string.pgc_share_other_content_fmt);
        // The arguments go in the order name, description, share URL, and both format strings must
        // use that order.
        return String.format(format, item.getName(), item.getDescription(), item.getShareUrl());
    }

    /** The share text of a media account, worded for one's own account when it is the signed-in user's. */
    public static String getShareText(Context context, com.ss.android.article.common.share.model.MediaAccountItem item) {
        return getShareText(context, item, com.ss.android.account.AccountManager2.getInstance().pgcMediaId == item.getId());
    }

    /** The share text of an essay: its content, a photo tip when it has an image, and its link. */
    public static String getShareText(Context context, com.ss.android.article.common.share.model.EssayItem item) {
        // A missing image gives an empty tip, so the pattern still receives its three arguments:
        // content, tip and link.
        String photoTip = item.getImage() != null
                ? context.getString(com.ss.android.article.common.share.R.string.share_photo_tip) : "";
        return String.format(context.getString(com.ss.android.article.common.share.R.string.quickaction_copy_pattern),
                item.getContent(), photoTip, item.getShareLink());
    }

    /** The URL of an essay's image to share, or null when it has none. */
    public static String getShareImageUrl(com.ss.android.article.common.share.model.EssayItem item) {
        return item.getImage() == null ? null : getShareImageUrl(item.getImage());
    }

    /**
     * Shares the article as text when the action is for it (its group id) and its screen is still
     * there: its title and abstract, with the page it was opened from (else its share link).
     */
    public static boolean shareArticleAsText(Context context, String openUrl, long groupId,
            com.ss.android.article.common.share.model.ArticleContent article, boolean viewValid) {
        // Returns false without sharing when the screen is no longer valid, the article is null,
        // or its group id differs from the requested one.
        if (!viewValid || article == null || article.getGroupId() != groupId) {
            return false;
        }
        // A null or empty openUrl falls back to the article's own share URL.
        String url = TextUtils.isEmpty(openUrl) ? article.getShareUrl() : openUrl;
        // The builder's share result is returned, so false also covers a share that did not go
        // through.
        return new com.ss.android.article.share.handler.ShareBuilder(context)
                .withAction(com.ss.android.article.share.entity.ShareAction.text)
                .withTitle(article.getTitle())
                .withText(article.getAbstract())
                .withTargetUrl(url)
                .share();
    }

    /** The share title of an item: its title, else the app's name. */
    public static String getShareTitle(Context context, com.ss.android.article.common.share.model.CommonShareItem item) {
        return shareTitle(context, item.getTitle());
    }

    /** The share text of an item: its abstract, else its title. */
    public static String getShareText(com.ss.android.article.common.share.model.CommonShareItem item) {
        // The abstract is preferred; when it is null or empty, the title is used, and the title
        // may itself be null.
        return TextUtils.isEmpty(item.getAbstract()) ? item.getTitle() : item.getAbstract();
    }

    /** The URL of an item's image to share, or null when it has none. */
    public static String getShareImageUrl(com.ss.android.article.common.share.model.CommonShareItem item) {
        return item.getImage() == null ? null : getShareImageUrl(item.getImage());
    }

    /** The share title of a photo: its title, else the app's name. */
    public static String getShareTitle(Context context, com.ss.android.article.common.share.model.PhotoItem item) {
        return shareTitle(context, item.getTitle());
    }

    /** The share text of a photo: its abstract, else its title. */
    public static String getShareText(com.ss.android.article.common.share.model.PhotoItem item) {
        return TextUtils.isEmpty(item.getAbstract()) ? item.getTitle() : item.getAbstract();
    }

    /** The URL of the photo's image to share, or null when it has none. */
    public static String getShareImageUrl(com.ss.android.article.common.share.model.PhotoItem item) {
        return item.getImage() == null ? null : getShareImageUrl(item.getImage());
    }

    private static String shareTitle(Context context, String title) {
        // A null or empty title is replaced by the app_name string.
        return TextUtils.isEmpty(title) ? context.getString(com.ss.android.article.common.share.R.string.app_name) : title;
    }

    /** The URL of a web page's image to share: its image URL, else the first of its images; null when it has none. */
    public static String getShareImageUrl(com.ss.android.article.common.share.model.ShareWebContent content) {
        // A non-empty image URL wins; otherwise only the first entry of the image list is used,
        // resolved through the ImageInfo overload.
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            return content.getImageUrl();
        }
        java.util.List<com.ss.android.image.model.ImageInfo> images = content.getImageList();
        return images == null || images.isEmpty() ? null : getShareImageUrl(images.get(0));
    }

    /** Appends the share channel to the URL as utm_source and utm_medium. */
    public static String addUtmParams(String url, String source, String medium) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("utm_source", source);
        builder.appendQueryParameter("utm_medium", medium);
        return builder.build().toString();
    }

    // ---- device ----

    /** True when a network connection is available. */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo is null, which gives false; otherwise
            // isAvailable of that network decides.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    /** The kind of the current network connection. */
    public static com.bytedance.common.utility.NetworkUtils.NetworkType getNetworkType(Context context) {
        return com.bytedance.common.utility.NetworkUtils.getNetworkType(context);
    }

    /** The larger side of the screen in pixels. */
    public static int getScreenLongerSide() {
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        // Taking the larger side makes the result independent of orientation: 1080x1920 in
        // portrait and 1920x1080 in landscape both give 1920.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** The device's Android id. */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The MAC address of the wlan interface, or null. */
    public static String getWlanMacAddress(Context context) {
        try {
            // Returns at the first interface named wlan0 in any letter case; later interfaces are
            // not examined.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // A wlan0 without a hardware address ends the search with null, without looking at
                // other interfaces.
                if (mac == null) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lowercase hex digits, joined by colons; %x formats a
                    // negative byte as its unsigned value, so bytes 0x0a and 0xff give "0a:ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Also reached when any failure, such as a null interface enumeration or a
        // SocketException, is swallowed by the catch.
        return null;
    }

    /** The names of the accounts on the device. */
    public static String[] getAccountNames(Context context) {
        android.accounts.Account[] accounts = android.accounts.AccountManager.get(context).getAccounts();
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            // The names keep the order of the accounts getAccounts returned.
            names[i] = accounts[i].name;
        }
        return names;
    }

    /** True when the device supports OpenGL ES 2.0, which the sticker renderer needs. */
    public static boolean supportsGlEs2(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in its lower
        // 16, so 0x20000 is 2.0 and any later version passes; a null ActivityManager gives false.
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    // ---- files ----

    /** True when the file is a readable zip archive. */
    public static boolean isZipFile(File file) {
        ZipFile zip = null;
        try {
            // The ZipFile constructor reads the central directory, so success means the archive's
            // index is readable; entry data is not checked.
            zip = new ZipFile(file);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The archive is closed in finally, even on the true path, because the return value is
            // fixed before finally runs.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The hex MD5 of the file's content, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8192-byte blocks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, from a missing file to an unavailable algorithm, gives null; the stream
            // is still closed in finally.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The comment of the zip (APK) file, where the install tracking JSON is written; or null. */
    public static String readApkComment(String apkPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "r");
            long length = file.length();
            // The end-of-central-directory record is at least 22 bytes and ends with the comment.
            int max = (int) Math.min(length, 22 + 0xffff);
            // The window is the last 22 + 65535 bytes, or the whole file when it is shorter:
            // enough for the record plus the longest comment a 16-bit length allows.
            byte[] tail = new byte[max];
            file.seek(length - max);
            file.readFully(tail);
            // Scans backwards from the last offset where a 22-byte record can start, so the
            // signature nearest the end wins; when the file has no comment, the record is found at
            // i = max - 22 on the first step.
            for (int i = max - 22; i >= 0; i--) {
                // Matches the four-byte end-of-central-directory signature of the zip format.
                if (tail[i] == 0x50 && tail[i + 1] == 0x4b && tail[i + 2] == 0x05 && tail[i + 3] == 0x06) {
                    // The comment length is a little-endian 16-bit value at offset 20 of the
                    // record: bytes 0x2c and 0x01 give 44 + 256 = 300.
                    int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
                    // A zero length, or one that runs past the bytes read, gives null.
                    if (commentLength == 0 || i + 22 + commentLength > max) {
                        return null;
                    }
                    return new String(tail, i + 22, commentLength, "UTF-8");
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(file);
        }
    }

    // ---- bitmaps ----

    /** The bitmap's size in bytes. */
    public static int getByteCount(Bitmap bitmap) {
        // A null bitmap counts as 0 bytes.
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    /** Recycles the bitmap unless it is null or already recycled. */
    public static void recycle(Bitmap bitmap) {
        // Testing isRecycled first makes a second call on the same bitmap do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** A mutable ARGB_8888 copy of the bitmap; null for null. */
    public static Bitmap mutableCopy(Bitmap bitmap) {
        // copy always allocates a new bitmap, so the caller owns and must recycle the copy and the
        // original separately.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The bitmap in ARGB_8888, converted only when it has another config. */
    public static Bitmap toArgb8888(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        // The copy keeps the original's mutability; the original is not recycled and stays the
        // caller's to release.
        return bitmap.copy(Bitmap.Config.ARGB_8888, bitmap.isMutable());
    }

    /** The drawable's bitmap: its own for a bitmap drawable, else drawn into a new one. */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so recycling the result also
            // breaks the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return drawToBitmap(drawable);
    }

    /** The drawable drawn into a new ARGB_8888 bitmap of its intrinsic size. */
    public static Bitmap drawToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // rejecting a non-positive size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The power-of-two sample size that keeps the decoded bitmap within maxPixels pixels. */
    public static int computeSampleSize(BitmapFactory.Options options, int maxPixels) {
        int sample = 1;
        // A limit of zero or less returns sample size 1.
        if (maxPixels <= 0) {
            return sample;
        }
        // Doubles the sample until the sampled pixel count fits: 4000x3000 with maxPixels
        // 2,000,000 gives 12,000,000 at 1, 3,000,000 at 2 and 750,000 at 4, so 4; the long cast
        // keeps large products from overflowing int.
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        return sample;
    }

    /** The image file's bounds (outWidth, outHeight), without decoding it. */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and allocates no
        // pixels; a file that cannot be decoded leaves them at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Writes the image file's width and height into size[0] and size[1]. */
    public static void readImageSize(String path, int[] size) {
        BitmapFactory.Options options = decodeBounds(path);
        // size needs at least two slots.
        size[0] = options.outWidth;
        size[1] = options.outHeight;
    }

    /** Decodes the image file with its longer side at most maxSide pixels. */
    public static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options options = decodeBounds(path);
        int sample = 1;
        // Doubles the sample until the longer side fits: 4000x3000 with maxSide 1920 gives 4000 at
        // 1, 2000 at 2 and 1000 at 4, so 4; when sampling is needed, the decoded longer side ends
        // above half of maxSide and at most maxSide.
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        // The same options object is reused, so inJustDecodeBounds must be cleared, or decodeFile
        // would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the image file in full. */
    public static Bitmap decodeFile(String path) {
        // A null or empty path gives null without calling the decoder; BitmapFactory also returns
        // null for a file it cannot decode.
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /** Decodes the thumbnail file; null when there is none. */
    public static Bitmap decodeThumbnail(String path) {
        return decodeFile(path);
    }

    /** Writes the bitmap to the file in the format; true on success. */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Creates missing parent directories first; if mkdirs fails, opening the stream throws
        // FileNotFoundException, an IOException, which gives false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 applies to lossy formats such as JPEG; PNG ignores it.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Writes the image, scaled to fit within maxSide pixels, as a JPEG to the target file. */
    private static File scaleTo(String path, String targetPath, int maxSide) {
        File target = new File(targetPath);
        // An existing non-empty target is returned as it is, without checking which source or size
        // it was made from.
        if (target.exists() && target.length() > 0) {
            return target;
        }
        // Decoding at twice the target keeps the sampled bitmap's longer side at least maxSide
        // whenever the source is that large, so the resize below only ever shrinks.
        Bitmap bitmap = decodeScaled(path, maxSide * 2);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            // The scale keeps the aspect ratio: a 3000x2000 source at maxSide 1920 is decoded
            // unsampled, because 3000 is under 3840, then scaled by 0.64 to 1920x1280.
            float scale = maxSide / (float) longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same bitmap when the size does not change, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        boolean written = saveBitmap(bitmap, target, Bitmap.CompressFormat.JPEG);
        // The bitmap is recycled whether or not the write succeeded; a failed write returns null.
        bitmap.recycle();
        return written ? target : null;
    }

    /** The image as a 480p JPEG in the target file (made once per target). */
    public static File scaleTo480p(String path, String targetPath) {
        // 854 is the longer side of a 16:9 frame 480 lines tall, as 1920 is for 1080 lines.
        return scaleTo(path, targetPath, 854);
    }

    /** The image as a 1080p JPEG in the target file (made once per target). */
    public static File scaleTo1080p(String path, String targetPath) {
        return scaleTo(path, targetPath, 1920);
    }

    /** Writes the image, scaled to at most 1920 pixels, as a JPEG to the target file. */
    public static void writeScaledJpeg(String path, File target) {
        // Only the power-of-two decode limits the size here, so the longer side is at most 1920
        // and, when sampling was needed, above 960; the target is overwritten every time, and the
        // result of saveBitmap is not reported.
        Bitmap bitmap = decodeScaled(path, 1920);
        if (bitmap != null) {
            saveBitmap(bitmap, target, Bitmap.CompressFormat.JPEG);
            bitmap.recycle();
        }
    }

    /**
     * Uploads the bitmap into a GL texture: a new one when textureId is -1, else the given one;
     * recycles the bitmap when asked. Returns the texture id.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        int[] textures = new int[1];
        if (textureId == -1) {
            // A new texture gets linear filtering and edge clamping, and texImage2D sizes it from
            // the bitmap.
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // texSubImage2D writes from the origin into the existing storage without resizing it,
            // so the bitmap must fit the texture; like all GL calls here, this needs a GL context
            // current on the calling thread.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = textureId;
        }
        if (recycle) {
            // Recycling comes after the upload, by which point GL has copied the pixels.
            bitmap.recycle();
        }
        return textures[0];
    }

    // ---- image loading (Glide) ----

    /** Options for thumbnails: centre-cropped, cached on disk. */
    public static RequestOptions thumbnailOptions() {
        // DiskCacheStrategy.ALL stores both the source data and the centre-cropped result on disk.
        return new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /** Options for full images being edited: never served from a cache. */
    public static RequestOptions uncachedOptions() {
        // Both the memory and disk caches are bypassed, so a file changed under the same path is
        // read again.
        return new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /** Loads the image at the URL with the options into the target. */
    public static void loadImage(Context context, String url, RequestOptions options, Target<Drawable> target) {
        // Glide.with ties the request to the context's lifecycle when it is an activity, so the
        // load is cancelled with it.
        Glide.with(context).load(url).apply(options).into(target);
    }


    // ---- uploads ----

    /** Uploads the file as the multipart form field "file"; returns the response body as text. */
    public static String uploadFile(String url, File file, String charset) throws IOException {
        // A body created from a File is read from disk when the request is written, not up front.
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file);
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();
        // A new OkHttpClient is built on each call, so no connection pool is shared between
        // uploads; execute blocks, so this cannot run on the main thread.
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                // A status outside 2xx throws an IOException carrying the code, for example "HTTP
                // 500".
                throw new IOException("HTTP " + response.code());
            }
            byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
            // The body is decoded with the caller's charset; an unknown charset name throws
            // UnsupportedEncodingException, which is an IOException.
            return new String(bytes, charset);
        } finally {
            // close in finally releases the connection even when the status check throws.
            response.close();
        }
    }

    /**
     * Posts the bytes (gzipped when asked) with the content type to the URL and returns the reply
     * as text; with failOnError a reply that is no success throws HttpResponseException.
     */
    public static String postBytes(String url, byte[] body, com.bytedance.framwork.core.monitor.MonitorNetUtil.CompressType compress,
                           String contentType, boolean failOnError) throws IOException {
        boolean gzip = compress == com.bytedance.framwork.core.monitor.MonitorNetUtil.CompressType.GZIP;
        byte[] data = body;
        if (gzip) {
            // The whole body is compressed in memory; closing the GZIPOutputStream writes the gzip
            // trailer, which is why toByteArray is read only after close.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(bytes);
            out.write(body);
            out.close();
            data = bytes.toByteArray();
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse(contentType), data));
        if (gzip) {
            // The header marks the body as gzipped; contentType still describes the uncompressed
            // data.
            builder.header("Content-Encoding", "gzip");
        }
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(builder.build()).execute();
        try {
            // Without failOnError, a failed status is not treated as an error, and the error body
            // is returned as text like a success.
            if (!response.isSuccessful() && failOnError) {
                throw new com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException(response.code(), response.message());
            }
            // string() decodes using the charset of the response's content type, and UTF-8 when it
            // names none.
            return response.body() == null ? null : response.body().string();
        } finally {
            response.close();
        }
    }

    // ---- toasts ----

    /** Shows the message as a short toast. */
    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            // A null context or an empty message shows nothing; Toast.makeText needs a thread with
            // a Looper.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- update lists ----
    /** The entries of newItems (in their order) whose item is in neither items nor earlier in newItems. */
    public static <T extends com.ss.android.article.base.feature.update.user.UpdateEntry> List<com.ss.android.article.base.feature.update.user.PostWrapper<T>> filterNewPosts(
            List<com.ss.android.article.base.feature.update.user.PostWrapper<T>> items,
            List<com.ss.android.article.base.feature.update.user.PostWrapper<T>> newItems) {
        if (newItems == null) {
            // A null newItems gives null, not an empty list.
            return null;
        }
        // The known ids start as those of items; wrappers in items with a null item add nothing.
        java.util.HashSet<Long> ids = new java.util.HashSet<>();
        for (com.ss.android.article.base.feature.update.user.PostWrapper<T> wrapper : items) {
            if (wrapper.item != null) {
                ids.add(wrapper.item.id);
            }
        }
        List<com.ss.android.article.base.feature.update.user.PostWrapper<T>> result = new ArrayList<>();
        for (com.ss.android.article.base.feature.update.user.PostWrapper<T> wrapper : newItems) {
            // HashSet.add returns false for an id already present, so one call both tests and
            // records it; this drops ids already in items and repeats within newItems, keeping the
            // first: items [1, 2] with newItems [2, 3, 3, 4] give [3, 4]; null wrappers and null
            // items are dropped too.
            if (wrapper != null && wrapper.item != null && ids.add(wrapper.item.id)) {
                result.add(wrapper);
            }
        }
        return result;
    }

    // ---- image loading, with a listener ----
    /** Loads the image at the URL with the options into the target, telling the listener how it went. */
    public static void loadImage(Context context, String url, RequestOptions options, Target<Drawable> target,
                         com.bumptech.glide.request.RequestListener<Drawable> listener) {
        // Glide calls the listener before the target; if the listener returns true, the target
        // does not receive the result.
        Glide.with(context).load(url).apply(options).listener(listener).into(target);
    }
}
