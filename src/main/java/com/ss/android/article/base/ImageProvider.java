/*
 * Serves cached images to other components as read-only file descriptors. It decodes an image
 * description packed into the content URI path and, for getimage requests, starts a background
 * download when nothing suitable is cached. openFile hands the URI to resolveImageFile, which
 * looks up the original and the thumbnail in the AppImageView cache paths and picks one according
 * to the mode. Downloads are queued on one lazily created static AsyncLoader. Its ImageFetcher
 * checks the cache again, downloads through AdUrlHandler, and reports to every registered
 * ImageCallback with the request's timestamp and index. The queuing call itself returns null, so a
 * fetched file is available only on a later request.
 */
package com.ss.android.article.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ListenerList;
import com.ss.android.article.base.feature.app.image.AppImageView;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.Image.UrlItem;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image Provider.
 * 提供本地缓存的图片，必要时在后台下载
 */
public class ImageProvider extends ContentProvider {
    /**
     * Shared inflate buffer, guarded by synchronising on itself. The decompressed JSON must be
     * shorter than 4096 bytes.
     */
    private static byte[] sBuffer = new byte[4096];
    /**
     * Static, so listeners registered from anywhere receive every fetch result through onLoaded.
     */
    static ListenerList<ImageCallback> sListeners = new ListenerList<ImageCallback>();

    public interface ImageCallback {
        void onImageFetched(long timestamp, int index, boolean success, boolean isOrigin);
    }

    public static void addListener(ImageCallback cb) {
        sListeners.add(cb);
    }

    /**
     * Removing the last listener stops the loader, if one has been created.
     */
    public static void removeListener(ImageCallback cb) {
        sListeners.remove(cb);
        if (sListeners.isEmpty() && sLoader != null) {
            sLoader.stop();
        }
    }

    /**
     * Only openFile serves data; the other provider operations return neutral values.
     */
    @Override
    public int delete(Uri uri, String s, String[] as) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An unresolvable URI returns null rather than throwing FileNotFoundException.
        File file = resolveImageFile(getContext(), uri);
        if (file == null) {
            return null;
        }

        // The file is always opened read-only, whatever mode the caller asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] as, String s, String[] as1, String s1) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        return 0;
    }

    // 路径格式：image/<mode>/<data> 或 getimage/<mode>/<data>/<timestamp>/<index>，
    // data 为 base64 编码、zlib 压缩的 json
    private static File resolveImageFile(Context context, Uri uri) {
        if (Logger.debug()) {
            new StringBuilder("== request image ").append(uri);
        }

        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments == null) {
            return null;
        }
        int length = segments.size();
        // Paths with fewer than three segments cannot carry type, mode and data.
        if (length < 3) {
            return null;
        }
        String type = segments.get(0);
        String mode = segments.get(1);
        // The "origin" mode prefers the original image; every other mode prefers the thumbnail.
        boolean preferLarge = "origin".equals(mode);
        String data = segments.get(2);
        try {
            boolean fetch;
            // The image form needs exactly three segments and never fetches. The getimage form
            // needs five and fetches unless the mode is "none". For example,
            // getimage/origin/<data>/12345/2 has five segments and fetches the original.
            if ("image".equals(type)) {
                if (length != 3) {
                    return null;
                }
                fetch = false;
            } else if ("getimage".equals(type)) {
                if (length != 5)
                    return null;
                fetch = !"none".equals(mode);
            } else {
                return null;

            }

            List<UrlItem> origin = new ArrayList<UrlItem>();
            List<UrlItem> thumb = new ArrayList<UrlItem>();
            // The data is URL-safe Base64, decoded and then inflated with a single inflate call
            // into the shared buffer.
            byte[] raw = Base64.decode(data, Base64.URL_SAFE);
            Inflater inf = new Inflater();
            inf.setInput(raw);
            int size;
            synchronized (sBuffer) {
                size = inf.inflate(sBuffer);
                inf.end();
                // Output filling the whole buffer may be truncated, so exactly 4096 bytes is
                // rejected, as is empty output.
                if (size <= 0 || size >= sBuffer.length) {
                    return null;
                }
                data = new String(sBuffer, 0, size, "UTF-8");
            }

            try {
                JSONObject jsonObject = new JSONObject(data);
                String originUri;
                String originKey;
                int count;
                String url;
                {
                    // Both "origin" and "thumb" objects, each with "uri" and "urls", are required.
                    // A missing one throws and the request resolves to null.
                    JSONObject image = jsonObject.getJSONObject("origin");
                    originUri = image.getString("uri");
                    // The cache key comes from the image uri; a null key skips the cache lookup
                    // for that image.
                    originKey = FileTextUtils.toCacheKey(originUri);
                    JSONArray array = image.getJSONArray("urls");
                    count = array.length();
                    for (int i = 0; i < count; i++) {
                        url = array.getString(i);
                        if (AppHelpers.isEmpty(url)) {
                            continue;
                        }
                        origin.add(new UrlItem(url));
                    }
                }

                String thumbUri;
                String thumbKey;
                {
                    JSONObject image = jsonObject.getJSONObject("thumb");
                    thumbUri = image.getString("uri");
                    thumbKey = FileTextUtils.toCacheKey(thumbUri);
                    JSONArray array = image.getJSONArray("urls");
                    count = array.length();
                    for (int i = 0; i < count; i++) {
                        url = array.getString(i);
                        if (AppHelpers.isEmpty(url)) {
                            continue;
                        }
                        thumb.add(new UrlItem(url));
                    }
                }

                File src, thumbSrc;
                AppImageView cache = new AppImageView(context);
                // Each image is looked up at its primary path first, then at its alternate path.
                if (originKey == null) {
                    src = null;
                } else {
                    src = new File(cache.getImagePath(originKey));
                    if (!src.isFile()) {
                        src = new File(cache.getAlternateImagePath(originKey));
                        if (!src.isFile()) {
                            src = null;
                        }
                    }
                }
                // Selection order: a cached original in origin mode, then a cached thumbnail in
                // other modes, then any cached original. So a thumbnail request with only the
                // original cached returns the original.
                if (preferLarge && src != null) {
                    return src;
                }

                if (thumbKey == null) {
                    thumbSrc = null;
                } else {
                    thumbSrc = new File(cache.getImagePath(thumbKey));
                    if (!thumbSrc.isFile()) {
                        thumbSrc = new File(cache.getAlternateImagePath(thumbKey));
                        if (!thumbSrc.isFile()) {
                            thumbSrc = null;
                        }
                    }
                }
                if (!preferLarge && thumbSrc != null) {
                    return thumbSrc;
                }

                if (src != null) {
                    return src;
                }

                // With nothing cached, the image form and the "none" mode give up here.
                if (!fetch) {
                    return null;
                }

                // Only the preferred size is fetched: the original in origin mode, otherwise the
                // thumbnail.
                boolean isOrigin = true;
                List<UrlItem> fetchUrls = null;
                String fetchKey;
                String fetchUri;
                if (preferLarge) {
                    fetchKey = originKey;
                    fetchUri = originUri;
                    fetchUrls = origin;
                } else {
                    fetchKey = thumbKey;
                    fetchUri = thumbUri;
                    fetchUrls = thumb;
                    isOrigin = false;
                }

                // A non-numeric timestamp or index throws and is caught below, giving null.
                long timestamp = Long.parseLong(segments.get(3));
                int index = Integer.parseInt(segments.get(4));

                // A download also needs a cache key, a positive timestamp and a non-negative
                // index.
                if (fetchKey == null || timestamp <= 0 || index < 0) {
                    return null;
                }

                // The fetcher and loader are created once under the class lock, bound to the first
                // request's context and cache.
                synchronized (ImageProvider.class) {
                    if (sFetcher == null) {
                        sFetcher = new ImageFetcher(context, cache);
                        sLoader = new AsyncLoader<String, String, ImageProvider.RequestInfo, Void, String>(80, 2, sFetcher);
                    }
                }

                // The request is queued and this call still returns null; completion arrives
                // through the listeners.
                sLoader.loadData(fetchKey, fetchUri, new RequestInfo(timestamp, index, fetchUrls, isOrigin), null);

            } catch (Exception e) {
                new StringBuilder("proivde image exception: ").append(e);
                AppLog.onException();
                return null;
            }
        } catch (Exception e) {
            new StringBuilder("proivde image exception: ").append(e);
            AppLog.onException();
        }

        return null;
    }

    /**
     * State attached to each loader request. Equality uses timestamp, index and isOrigin, and
     * ignores the URL list.
     */
    static final class RequestInfo {
        public final long timestamp;
        public final int index;
        public final List<UrlItem> imageUrls;
        public final boolean isOrigin;

        public RequestInfo(long timestamp, int index, List<UrlItem> imageUrls, boolean isOrigin) {
            this.timestamp = timestamp;
            this.index = index;
            this.imageUrls = imageUrls;
            this.isOrigin = isOrigin;
        }

        @Override
        public String toString() {
            return "RequestInfo(" + timestamp + " " + index + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RequestInfo) {
                RequestInfo other = (RequestInfo)o;
                return this.timestamp == other.timestamp && this.index == other.index && this.isOrigin == other.isOrigin;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // For example, timestamp 3 and index 2 give 48 | 2 = 50.
            return (int)(this.timestamp << 4 | this.index);
        }
    }

    /**
     * Null until the first download request, which is why removeListener checks it.
     */
    private static AsyncLoader<String, String, RequestInfo, Void, String> sLoader;
    private static ImageFetcher sFetcher = null;

    /**
     * Loader proxy: the loader calls doInBackground to obtain a file path and then onLoaded with
     * that result.
     */
    static final class ImageFetcher implements AsyncLoader.LoaderProxy {
        private Context context;
        private AppImageView cache;

        public ImageFetcher(Context context, AppImageView cache) {
            this.context = context;
            this.cache = cache;
        }

        @Override
        public Object doInBackground(Object key, Object uri, Object state) {
            return fetchImage((String)key, (String)uri, (ImageProvider.RequestInfo)state);
        }

        @Override
        public void onLoaded(Object key, Object uri, Object state, Object result) {
            ImageProvider.RequestInfo info = (ImageProvider.RequestInfo)state;
            // A fetch counts as successful when a file path came back.
            boolean success = (String) result != null;
            for (ImageCallback cb : sListeners) {
                // Null listener entries and requests without state are skipped.
                if (cb != null && info != null) {
                    cb.onImageFetched(info.timestamp, info.index, success, info.isOrigin);
                }
            }
        }

        /**
         * Returns the primary or alternate cached path if either file exists. Without a network it
         * returns null. Otherwise it downloads into the primary or alternate directory and checks
         * both paths again. Any throwable gives null.
         */
        private String fetchImage(String key, String uri, ImageProvider.RequestInfo requestInfo) {
            try {
                if (key == null) {
                    return null;
                }
                String path = cache.getImagePath(key);
                if (new File(path).isFile()) {
                    return path;
                }

                String internalPath = cache.getAlternateImagePath(key);
                if (new File(internalPath).isFile()) {
                    return internalPath;
                }

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return null;
                }

                String dir = cache.getImageDir(key);
                String internalDir = cache.getAlternateTempFilePath(key);
                String fileName = AppImageView.getImageName(key);
                if (AdUrlHandler.downloadImage(this.context, -1, uri, requestInfo.imageUrls, dir, internalDir, fileName, null, null, null)) {
                    if (new File(path).isFile()) {
                        return path;
                    }

                    if (new File(internalPath).isFile()) {
                        return internalPath;
                    }
                }
            } catch (Throwable e) {
                if (Logger.debug()) {
                    new StringBuilder("fetch image exception: ").append(e);
                }
            }
            return null;
        }
    }
}
