package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.DownloadListener;
import com.bytedance.frameworks.baselib.network.http.util.LoadProgressCallback;

/**
 * The image download and cache service that ImageServiceDelegate hands its calls on to.
 */
public interface ImageService {

    int getIntOption(int option, boolean val);

    boolean startDownloadWithName(Context context, int code, String url, String baseDir, String fileName,
            String md5, String encrypt, LoadProgressCallback<String> callback, String picName,
            DownloadListener saveListener) throws Throwable;

    boolean startDownload(Context context, int code, String url, String baseDir, String fileName, String md5,
            String encrypt, LoadProgressCallback<String> callback, DownloadListener saveListener) throws Throwable;

    long getCacheSize(Context context);

    void setCacheSize(Context context, long size);

    int checkStatus(ImageManager info);

    boolean isSupported(String url);
}
