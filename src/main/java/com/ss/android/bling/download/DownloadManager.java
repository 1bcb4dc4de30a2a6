/*
 * Singleton download scheduler that wraps each request in a DownloadTask, stores it under its key
 * in a map and a FIFO queue of keys, and lets at most MAX_CONCURRENT tasks run at once. Each task
 * gets a wrapping listener, so on success, cancel or failure onTaskFinished drops its key, frees a
 * slot and starts waiting tasks in queue order. getInstance must have received a context before
 * enqueue, because tasks are built with the stored application context.
 */
package com.ss.android.bling.download;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.OkHttpClient;

import solid.download.DownloadListener;
import solid.download.DownloadTask;

public final class DownloadManager {

    private static final int MAX_CONCURRENT = 5;

    /**
     * Holds the application context rather than the caller's; keeps its previous value when
     * getInstance is passed null.
     */
    private static Context appContext;

    private static DownloadManager instance = new DownloadManager();

    private Map<String, DownloadTask> tasks;
    private LinkedList<String> queue;
    private int runningCount;

    private DownloadManager() {
        tasks = new ArrayMap<>();
        queue = new LinkedList<>();
        runningCount = 0;
    }

    public static DownloadManager getInstance(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Returns false and records nothing when the DownloadTask constructor throws
     * MalformedURLException or FileNotFoundException; otherwise the task is stored and queued
     * before startTask, which may leave it waiting.
     */
    public boolean enqueue(OkHttpClient client, final String key, final String urlString,
        String saveDir, final DownloadListener callback) {
        try {
            DownloadTask task =
                new DownloadTask(appContext, key, urlString, saveDir, new DownloadListener() {
                    @Override
                    public void onStart(DownloadTask task) {
                        callback.onStart(task);
                    }

                    @Override
                    public void onSuccess(DownloadTask task, File file) {
                        // A throwing success callback is only logged, so onTaskFinished still runs
                        // and the slot is released.
                        try {
                            callback.onSuccess(task, file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onTaskFinished(key);
                    }

                    @Override
                    public void onCancel() {
                        onTaskFinished(key);
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(int code) {
                        onTaskFinished(key);
                        callback.onFailure(code);
                    }
                }, client);
            tasks.put(key, task);
            queue.add(key);
            startTask(task);

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * At the cap the task is not started and stays PENDING in the queue; e.g. with five running, a
     * sixth waits until one finishes, runningCount drops to four and the loop in onTaskFinished
     * starts it.
     */
    private synchronized void startTask(DownloadTask task) {
        if (runningCount < MAX_CONCURRENT) {
            runningCount++;
            //noinspection unchecked
            task.execute();
        }
    }

    private synchronized void onTaskFinished(String key) {
        queue.remove(key);
        tasks.remove(key);
        // onCancel also calls this, so a cancelled task frees its slot and its entries.
        runningCount--;
        // Walks keys in enqueue order and only PENDING tasks are started; startTask's own check
        // stops starts once the cap is reached again, and the nested synchronized call reuses the
        // lock already held.
        for (String pending : queue) {
            DownloadTask task = tasks.get(pending);
            if (task != null) {
                if (task.getStatus() == AsyncTask.Status.PENDING) {
                    startTask(task);
                }
            }
        }
    }
}
