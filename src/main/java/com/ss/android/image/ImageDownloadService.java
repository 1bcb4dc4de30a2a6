/*
 * Downloads images for the image loaders and trims the image cache. download tries each address
 * from addresses in order. fetch streams one response into dir/fileName.tmp and renames it to
 * fileName only once the whole body has been read; the temporary file is deleted in every case.
 * startDownloadWithName repeats the whole attempt in alternateDir when the first folder fails. A
 * TaskInfo given as saveListener is polled before each address and each read chunk, and
 * setCacheSize deletes the oldest files across both cache roots until the total fits.
 */
package com.ss.android.image;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.DownloadListener;
import com.bytedance.frameworks.baselib.network.http.util.LoadProgressCallback;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The image downloads of the app, which ImageServiceDelegate hands on to: each of the image's
 * addresses is tried in turn over HTTP until one gives the image, which is written through a
 * temporary file into the image folder. A canceled cancel token stops the download.
 */
public final class ImageDownloadService implements ImageService {

    /**
     * One client is shared by every download of this service.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public int getIntOption(int option, boolean val) {
        // Returns the option number itself; val is not read.
        return option;
    }

    @Override
    public boolean startDownloadWithName(Context context, int maxLength, String url, String urlList, String dir,
            String alternateDir, String fileName, LoadProgressCallback<String> callback, String key,
            DownloadListener saveListener) throws Throwable {
        if (download(maxLength, url, urlList, dir, fileName, callback, key, saveListener)) {
            return true;
        }
        // The second folder is tried only when it is set and differs from the first. Equal paths
        // give a single attempt.
        return alternateDir != null && !alternateDir.equals(dir)
                && download(maxLength, url, urlList, alternateDir, fileName, callback, key, saveListener);
    }

    @Override
    public boolean startDownload(Context context, int maxLength, String url, String urlList, String dir,
            String fileName, String suffix, LoadProgressCallback<String> callback, DownloadListener saveListener)
            throws Throwable {
        // fileName also serves as the progress key here, and suffix is not used.
        return download(maxLength, url, urlList, dir, fileName, callback, fileName, saveListener);
    }

    private boolean download(int maxLength, String url, String urlList, String dir, String fileName,
            LoadProgressCallback<String> callback, String key, DownloadListener saveListener) {
        // Without a folder or a name there is nowhere to write, so no address is tried.
        if (dir == null || fileName == null) {
            return false;
        }
        for (String address : addresses(url, urlList)) {
            // Checked before each address, so a cancel between attempts ends the loop at once.
            if (isCanceled(saveListener)) {
                return false;
            }
            if (fetch(maxLength, address, new File(dir), fileName, callback, key, saveListener)) {
                return true;
            }
        }
        return false;
    }

    /** The http(s) addresses of the image: url, then those of the JSON list (objects or texts). */
    static List<String> addresses(String url, String urlList) {
        List<String> addresses = new ArrayList<String>();
        // url goes first when it is http or https. Any other scheme, and null, is dropped.
        if (isSupportedUrl(url)) {
            addresses.add(url);
        }
        if (!TextUtils.isEmpty(urlList)) {
            try {
                JSONArray urls = new JSONArray(urlList);
                for (int i = 0; i < urls.length(); i++) {
                    Object item = urls.opt(i);
                    // An object gives its url field, which is empty when missing. Any other item
                    // is used as its text, so a JSON null becomes the text null and the scheme
                    // check then drops it.
                    String address = item instanceof JSONObject ? ((JSONObject) item).optString("url") : String.valueOf(item);
                    // Addresses already listed are skipped, so a url repeated in the list is
                    // fetched only once.
                    if (isSupportedUrl(address) && !addresses.contains(address)) {
                        addresses.add(address);
                    }
                }
            } catch (Exception e) {
                // not a list: only url is tried
            }
        }
        return addresses;
    }

    private boolean fetch(int maxLength, String address, File dir, String fileName,
            LoadProgressCallback<String> callback, String key, DownloadListener saveListener) {
        // The folder is created on demand. If it cannot be created, this address fails without
        // sending a request.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // Writing to name.tmp first means a partial or canceled download never appears under the
        // final name the loaders look for.
        File tmp = new File(dir, fileName + ".tmp");
        // try-with-resources closes the response, and with it the body, on every return path.
        try (Response response = client.newCall(new Request.Builder().url(address).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            // contentLength is -1 when the server sends no length. In that case only the running
            // count below can enforce maxLength.
            long total = body.contentLength();
            // Example: with maxLength 100000, a declared 150000 bytes rejects the address before
            // any read. A maxLength of 0 or -1 means no limit.
            if (maxLength > 0 && total > maxLength) {
                return false;
            }
            long read = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCanceled(saveListener)) {
                        return false;
                    }
                    read += n;
                    // The count is checked before writing, so the chunk that crosses the limit is
                    // never written, and the partial temp file is deleted in finally.
                    if (maxLength > 0 && read > maxLength) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    // Progress needs a known total. For example, 4096 of 16384 bytes read gives
                    // 25, and the callback fires only when the whole percent changes.
                    if (callback != null && total > 0) {
                        int percent = (int) (read * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(percent, key);
                        }
                    }
                }
            }
            // An empty body counts as a failure. Otherwise success depends on moving the temp file
            // to its final name.
            return read > 0 && tmp.renameTo(new File(dir, fileName));
        } catch (Exception e) {
            // Any network, parsing or file error fails only this address, so download goes on to
            // the next one.
            return false;
        } finally {
            // After a successful rename the temp path no longer exists, so this delete only clears
            // what a failed attempt left behind.
            tmp.delete();
        }
    }

    private static boolean isCanceled(DownloadListener saveListener) {
        // Only a TaskInfo listener can cancel; any other listener, or null, never does.
        return saveListener instanceof TaskInfo && ((TaskInfo) saveListener).isCanceled();
    }

    private static boolean isSupportedUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public long getCacheSize(Context context) {
        // Both cache places added together, as ImageManager.calcCacheSize counts them.
        return new ImageManager(context).calcCacheSize();
    }

    /** Deletes the oldest cached images until the cache holds at most size bytes. */
    @Override
    public void setCacheSize(Context context, long size) {
        ImageManager imageManager = new ImageManager(context);
        long total = imageManager.calcCacheSize();
        // Nothing is deleted when the cache already fits.
        if (total <= size) {
            return;
        }
        List<File> files = new ArrayList<File>();
        // getImageDir("") is the primary root's "_" folder, so its parent is the primary root. The
        // alternate call gives the alternate root the same way.
        collect(new File(imageManager.getImageDir("")).getParentFile(), files);
        collect(new File(imageManager.getAlternateTempFilePath("")).getParentFile(), files);
        // When both roots are the same folder, collect's contains check has already kept each file
        // once, so no file is counted twice.
        File[] sorted = files.toArray(new File[0]);
        // Sorted by last-modified time, oldest first, so the least recently written images are
        // deleted first.
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : sorted) {
            if (total <= size) {
                break;
            }
            long length = file.length();
            // A file that cannot be deleted leaves the total unchanged. Example: 120 MB cached
            // with size 100 MB deletes files from the oldest until at most 100 MB remain or the
            // files run out.
            if (file.delete()) {
                total -= length;
            }
        }
    }

    /**
     * Adds every plain file under file, depth first. A folder is recognised by listFiles returning
     * an array.
     */
    private static void collect(File file, List<File> files) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file and for an unreadable or missing folder; only a
        // plain file is added.
        if (children == null) {
            if (file.isFile() && !files.contains(file)) {
                files.add(file);
            }
            return;
        }
        for (File child : children) {
            collect(child, files);
        }
    }

    @Override
    public int checkStatus(ImageManager info) {
        // Returns 1 when external storage is mounted, else 0; the argument is not read.
        return ImageManager.isStorageAvailable() ? 1 : 0;
    }

    @Override
    public boolean isSupported(String url) {
        return isSupportedUrl(url);
    }
}
