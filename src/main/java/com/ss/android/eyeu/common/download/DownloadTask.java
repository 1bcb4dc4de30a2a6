/*
 * Downloads the url into file with a shared OkHttp client, then unpacks the zip into the file's
 * folder. Any exception along the way deletes the file. Afterwards the task posts to the main
 * looper. There it removes its key from the executor's futures under the executor's lock and calls
 * onSuccess or onFailure, so callbacks always run on the main thread.
 */
package com.ss.android.eyeu.common.download;

import android.content.Context;
import android.os.Handler;

import com.ss.android.eyeu.camera.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a sticker package (a zip) into its file and unpacks it beside it, in the folder the
 * effect renderer reads; then, on the main thread, leaves the executor's running tasks and tells
 * the callback.
 */
public final class DownloadTask implements Runnable {
    /**
     * Made once on first use and shared by every task.
     */
    private static OkHttpClient client;

    private final BackgroundExecutor executor;
    private final Context context;
    private final String key;
    private final File file;
    private final BackgroundExecutor.DownloadCallback callback;
    private final String url;

    public DownloadTask(BackgroundExecutor executor, Context context, String key, File file,
                        BackgroundExecutor.DownloadCallback callback, String url) {
        this.executor = executor;
        this.context = context;
        this.key = key;
        this.file = file;
        this.callback = callback;
        this.url = url;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    @Override
    public void run() {
        Exception failure = null;
        try {
            // execute blocks the calling thread until the response headers arrive.
            Response response = client().newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A non-successful code or a missing body becomes an IOException carrying the
                // code, for example "download failed: 404", and is handled by the catch below like
                // any other failure.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("download failed: " + response.code());
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // out is closed even when a read fails, before the partial file is deleted
                    // below.
                    out.close();
                }
            } finally {
                // Closing the response releases the connection whether or not copying succeeded.
                response.close();
            }
            InputStream zip = new FileInputStream(file);
            try {
                // Unzipping starts only after the whole body is written and the output is closed;
                // entries land in the zip's own folder.
                FileUtils2.unzipStream(zip, file.getParent());
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            failure = e;
        }
        if (failure != null) {
            // A failed download or unzip removes the zip; files already unpacked are left in
            // place.
            file.delete();
        }
        // Final copy so the posted Runnable can read the outcome.
        final Exception result = failure;
        // On the main thread, where the task was entered under its key: the key is freed after
        // that, then the callback may start the download again.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (executor) {
                    executor.futures.remove(BackgroundExecutor.keyOf(key));
                }
                if (result == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }
}
