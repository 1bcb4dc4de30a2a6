/*
 * Process-wide forwarder for image download and cache operations. Each ImageService call goes to
 * the public delegate field when one is set. Otherwise it returns a neutral default: 0, false, or
 * no action.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.DownloadListener;
import com.bytedance.frameworks.baselib.network.http.util.LoadProgressCallback;

/**
 * Delegate of image download and cache.
 *
 */
public final class ImageServiceDelegate implements ImageService {

    /** The only instance of {@link ImageServiceDelegate}. */
    private static ImageServiceDelegate instance;

    static {
        // Created when the class loads, so getInstance never returns null.
        instance = new ImageServiceDelegate();
    }
    
    /**
     * Remains null until outside code assigns it; until then, every method here falls back to its
     * default result.
     */
    public ImageService delegate;

    /**
     * Get the only instance of {@link ImageServiceDelegate}.
     *
     * @return the only instance
     */
    public static ImageServiceDelegate getInstance() {
        return instance;
    }

    @Override
    public int getIntOption(int option, boolean val) {
        return delegate != null ? delegate.getIntOption(option, val) : 0;
    }

    @Override
    public boolean startDownloadWithName(Context context, int code, String url, String baseDir, String fileName,
            String md5, String encrypt, LoadProgressCallback<String> callback, String picName, DownloadListener saveListener)
            throws Throwable {
        // Anything thrown by the delegate reaches the caller. Without a delegate, the result is
        // false and no download is attempted.
        return delegate != null ? delegate.startDownloadWithName(context, code, url, baseDir, fileName, md5, encrypt, callback, picName, saveListener) : false;
    }

    @Override
    public boolean startDownload(Context context, int code, String url, String baseDir, String fileName, String md5,
            String encrypt, LoadProgressCallback<String> callback, DownloadListener saveListener) throws Throwable {
        // Same fallback as startDownloadWithName: false when no delegate is set, and the
        // delegate's exceptions pass through.
        return delegate != null ? delegate.startDownload(context, code, url, baseDir, fileName, md5, encrypt, callback, saveListener) : false;
    }

    @Override
    public long getCacheSize(Context context) {
        // Without a delegate this reports 0, which looks the same as an empty cache.
        return delegate != null ? delegate.getCacheSize(context) : 0;
    }

    @Override
    public void setCacheSize(Context context, long size) {
        if (delegate != null) {
            delegate.setCacheSize(context, size);
        }
    }

    @Override
    public int checkStatus(ImageManager info) {
        // Returns 0 without a delegate; any other status value comes only from the delegate.
        return delegate != null ? delegate.checkStatus(info) : 0;
    }

    @Override
    public boolean isSupported(String url) {
        // Without a delegate, every URL is reported as unsupported.
        return delegate != null ? delegate.isSupported(url) : false;
    }

}
