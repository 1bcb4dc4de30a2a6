/*
 * Downloads sticker images into a local cache directory, naming each file by the MD5 hex of its
 * URL. Preloading runs on a lowest-priority handler thread: network changes post MSG_PRELOAD,
 * preloadNext takes one URL from pendingUrls on Wi-Fi, and each StickerPreloadTask posts the next
 * MSG_PRELOAD 100 ms after it ends, forming a chain. LoadBitmapCallable serves foreground requests
 * from the cache or the network, bracketing its work with busy-count messages so the chain pauses
 * while such a load is in flight. onCreate must run first, since it creates the handler every task
 * posts to.
 */
package com.ss.android.bling.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.AppInit;
import com.ss.android.bling.beans.NetworkMonitor;
import com.ss.android.bling.utils.StorageManager;

import lorriren.presentation.BeanManager;
import lorriren.presentation.c.HttpClients;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import solid.bean.BaseBean;
import solid.util.FileUtils2;

/**
 * 添加sticker到缓存
 */
public final class StickerPreloadService extends BaseBean {

    private static final Pattern REGEX_URL = Pattern.compile("stickers/([^?]*)");
    static final int MSG_PRELOAD = 3;
    static final int MSG_INC_BUSY_COUNT = 1;
    static final int MSG_DEC_BUSY_COUNT = 2;
    static final int MSG_DOWNLOAD_DONE = 4;

    private HandlerThread handlerThread;
    public Handler handler;
    private Subscription subscription;

    private ArrayList<com.bumptech.glide.load.data.DataFetcher<?>> loadedItems;
    /**
     * URLs waiting to be preloaded; preloadNext treats null or empty as nothing to do.
     */
    public Queue<String> pendingUrls;

    public ExecutorService executor;

    /**
     * Foreground loads in flight; preloading waits while this is above zero.
     */
    int busyCount = 0;
    int preloadedCount = 0;

    @Override public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("sticker-preload", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), PreloadMessageHandler.create(this));
        ThreadFactory threadFactory = new NamedThreadFactory("sticker-download");
        // One core thread and up to 10, extras idling out after 10 seconds; with an unbounded
        // LinkedBlockingQueue, extra tasks queue rather than start threads beyond the core one.
        executor = new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            threadFactory);
        NetworkMonitor networkMonitor =
            (NetworkMonitor) BeanManager.getInstance().getBean("network_monitor");
        Observable networkChanges = networkMonitor.networkChanges.onBackpressureBuffer().asObservable();
        // Each network change restarts the preload chain; preloadNext itself checks whether the
        // connection is Wi-Fi.
        subscription = networkChanges.subscribe(new Subscriber() {
                @Override public void onNext(Object network) {
                    // Network changed, try to preload
                    handler.sendEmptyMessage(MSG_PRELOAD);
                }

                @Override public void onCompleted() {

                }

                @Override public void onError(Throwable e) {

                }
            });

        loadedItems = new ArrayList<>();

        Context appContext = AppInit.instance.application.getApplicationContext();
        // Stores the application context in DownloadManager so later enqueue calls can build
        // tasks.
        DownloadManager.getInstance(appContext);
        appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Teardown sits in its own try so a failure here is only logged and the list below is
        // still cleared.
        try {
            handlerThread.quit();
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            for (Object item : loadedItems) {
            }
            loadedItems.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable for one foreground bitmap request that yields a pair of the URL and its decoded
     * bitmap.
     */
    public final class LoadBitmapCallable implements Callable<Pair<String, Bitmap>> {

        private StickerPreloadService owner = StickerPreloadService.this;

        private String url;

        public LoadBitmapCallable(String url) {
            this.url = url;
        }

        @Override public Pair<String, Bitmap> call() throws Exception {
            return loadPair();
        }

        /**
         * INC is sent first and DEC in finally, so every exit, a thrown error included, lowers
         * busyCount again; the pair's bitmap is null when the file will not decode, and the whole
         * result is null when the download fails.
         */
        private Pair<String, Bitmap> loadPair() throws Exception {
            owner.handler.sendEmptyMessage(MSG_INC_BUSY_COUNT);
            try {
                StorageManager storageManager = StorageManager.getInstance();
                storageManager.ensureDirs();
                File file = new File(storageManager.stickerDir, toFileName(url));
                if (file.exists()) {
                    // hit cached
                    return Pair.create(url, decodeBitmap(file));
                } else if (!downloadToFile(url, file)) {
                    return null;
                }
                return Pair.create(url, decodeBitmap(file));
            } catch (Throwable e) {
                e.printStackTrace();
                throw e;
            } finally {
                owner.handler.sendEmptyMessage(MSG_DEC_BUSY_COUNT);
            }
        }
    }

    /**
     * Blocking fetch; returns true only for a successful HTTP status whose body copyStream reports
     * as copied, otherwise deletes any partial file and returns false.
     */
    @WorkerThread private static boolean downloadToFile(String downloadUrl, File file) {
        OkHttpClient client = HttpClients.getClient();
        try {
            Request request = new Request.Builder().url(downloadUrl).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                if (FileUtils2.copyStream(response.body().byteStream(), new FileOutputStream(file))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        return false;
    }

    /**
     * MD5 hex of the whole URL, so the same URL always maps to the same cache file.
     */
    private static String toFileName(String url) {
        try {
            return AppHelpers.md5Hex(url);
        } catch (Throwable e) {
            e.printStackTrace();
            return AppHelpers.md5Hex(url);
        }
    }

    /**
     * Returns null and deletes the file when it does not decode; if decoding throws, finally
     * deletes it and the exception propagates, so a bad cache file is fetched again next time.
     */
    private static Bitmap decodeBitmap(File file) {
        boolean success = false;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                // Delete undecodable file
                file.delete();
            }
            success = true;
            return bitmap;
        } finally {
            if (!success) {
                // Decode failed, delete file
                file.delete();
            }
        }
    }

    /**
     * One step of the preload chain, run inline on the handler thread by preloadNext.
     */
    final class StickerPreloadTask implements Runnable {
        private StickerPreloadService owner = StickerPreloadService.this;
        private String url;

        StickerPreloadTask(String url) {
            this.url = url;
        }

        @Override public final void run() {
            try {
                StorageManager storageManager = StorageManager.getInstance();
                storageManager.ensureDirs();
                File file = new File(storageManager.stickerDir, toFileName(url));
                // A zero-length file counts as missing and is downloaded again.
                if (file.exists() && file.length() > 0) {
                    // hit cached
                    new StringBuilder("hit cache = ").append(url);
                    return;
                }
                downloadToFile(url, file);
                // Sent whether or not the download succeeded, so failures also count toward the
                // limit of 100.
                owner.handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                new StringBuilder("download = ").append(url);
            } catch (Throwable e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Runs on every exit, a cache hit included, so the next URL is tried 100 ms later.
                Message message = new Message();
                message.what = MSG_PRELOAD;
                owner.handler.sendMessageDelayed(message, 100);
            }
        }
    }

    /**
     * Preloads at most one URL per call, and only on Wi-Fi with no foreground load in flight and
     * fewer than 100 attempts. An empty polled URL is dropped without scheduling a follow-up, so
     * the chain then waits for the next network change or for busyCount to return to zero.
     */
    final void preloadNext() {
        NetworkMonitor networkMonitor =
            (NetworkMonitor) BeanManager.getInstance().getBean("network_monitor");
        if (networkMonitor.isWifiConnected() && busyCount <= 0 && preloadedCount < 100) {
            if (pendingUrls != null && !pendingUrls.isEmpty()) {
                String url = pendingUrls.poll();
                if (!TextUtils.isEmpty(url)) {
                    new StickerPreloadTask(url).run();
                }
            }
        }
    }
}
