/*
 * Declares the calls the image code makes on the installed download service: two download forms,
 * reading and trimming the cache size, a status check and a URL test. ImageInitializer installs
 * ImageDownloadService as the implementation unless another is already set.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.DownloadListener;
import com.bytedance.frameworks.baselib.network.http.util.LoadProgressCallback;

/**
 * The image download and cache service that ImageServiceDelegate hands its calls on to. A
 * download takes the image's address (url) and the JSON list of its further addresses (urlList),
 * tries them in turn and saves the image into dir under fileName (startDownloadWithName falls back
 * to alternateDir), telling progress with key; maxLength (when positive) bounds its size, and
 * saveListener is the caller's cancel token.
 */
public interface ImageService {

    int getIntOption(int option, boolean val);

    boolean startDownloadWithName(Context context, int maxLength, String url, String urlList, String dir,
            String alternateDir, String fileName, LoadProgressCallback<String> callback, String key,
            DownloadListener saveListener) throws Throwable;

    boolean startDownload(Context context, int maxLength, String url, String urlList, String dir, String fileName,
            String suffix, LoadProgressCallback<String> callback, DownloadListener saveListener) throws Throwable;

    long getCacheSize(Context context);

    /**
     * size is the number of bytes the cache is trimmed down to.
     */
    void setCacheSize(Context context, long size);

    /**
     * ImageDownloadService returns 1 when external storage is mounted and 0 otherwise.
     */
    int checkStatus(ImageManager info);

    /**
     * ImageDownloadService accepts only http and https addresses.
     */
    boolean isSupported(String url);
}
