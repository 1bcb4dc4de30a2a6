/*
 * Downloads a URL into a local file over HttpURLConnection and can resume a partial file with a
 * Range request guarded by If-Match on a saved eTag. Each instance holds a task id and a callback,
 * and every status change passes through setStatus, which notifies that callback. download() makes
 * at most four connections, which cover network retries and one restart when the eTag no longer
 * matches. It streams 4K chunks to disk and returns true only when the stream ends with the
 * expected byte count. Otherwise it reports STATUS_FAILED and keeps or deletes the file depending
 * on why it stopped.
 */
package com.bytedance.common.plugin.framework.update;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.plugin.HookManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {

    /**
     * Caps both the size of a file that may be resumed and the bytes read in one download: 50 *
     * 1024 * 1024 = 52,428,800 bytes.
     */
    private static final long MAX_LENGTH = 50 * 1024 * 1024;// 50M max

    private Context context;
    private volatile boolean cancelled; // cancelled
    private DownloadStatus status;
    private String taskId;
    private DownloadCallback listener;

    /**
     * Starts in STATUS_PENDING and reports it at once, so the listener sees the pending state
     * before any download() call.
     */
    public FileDownloader(Context context, String taskId, DownloadCallback listener) {
        this.status = DownloadStatus.STATUS_PENDING;
        this.context = context;
        this.taskId = taskId;
        this.listener = listener;
        this.cancelled = false;

        setStatus(this.status);
    }

    /**
     * Stores the status first and then forwards it; the listener may be null.
     */
    public final void setStatus(DownloadStatus status) {
        this.status = status;
        if (listener != null) {
            listener.onStatusChanged(taskId, this.status);
        }
    }

    /**
     * 开始下载
     * @param url 下载地址
     * @param path 保存路径
     * @param eTag 上次下载的eTag，为空时重新下载
     * @param totalLength 续传时用于校验的文件总长度
     * @return 下载是否成功
     */
    public final boolean download(String url, String path, String eTag, int totalLength) {
        HttpURLConnection conn = null;
        FileOutputStream output = null;
        try {
            int redirectCounter = 0;    //连接尝试次数
            // Serves both as the running count of bytes written and as the start offset of the
            // next Range request.
            int downloadedLength = 0;   //已下载的文件大小
            boolean append = false;

            setStatus(DownloadStatus.STATUS_RUNNING);
            File outputFile = new File(path);
            // A directory at the path must be removed before a FileOutputStream can open it. If
            // the delete fails, the method returns false without reaching the STATUS_FAILED report
            // at the end.
            if (outputFile.exists() && !outputFile.isFile()) {// if a folder
                if (!outputFile.delete()) {
                    return false;
                }
            }

            if (TextUtils.isEmpty(eTag)) {// 无eTag，重下
                if ((outputFile.exists()) && !outputFile.delete()) {
                    return false;
                }
            } else {// 如果是tag，尝试在原来的基础上继续
                if (outputFile.exists() && outputFile.isFile()) {
                    // Resumes only a file modified within the last 24 hours (86,400,000 ms) and
                    // smaller than MAX_LENGTH. For example, a 10,000-byte file written an hour ago
                    // gives downloadedLength 10,000 and append mode.
                    long lastModify = System.currentTimeMillis() - outputFile.lastModified();
                    if (lastModify < 24 * 60 * 60 * 1000) { // last modify less than 1 day
                        long fileLength = outputFile.length();
                        if (fileLength < MAX_LENGTH) {
                            downloadedLength = (int) fileLength;
                            append = true;
                        }
                    }
                }
            }

            if (append) {
                output = new FileOutputStream(outputFile, true);
            } else {
                // Not appending truncates the file. Clearing eTag lets the fresh response's Etag
                // header replace it.
                output = new FileOutputStream(outputFile);
                eTag = "";
            }

            boolean isResume = downloadedLength > 0;
            boolean success = false;
            boolean keepFile = false;
            // 续传时用调用方给出的总长度校验，从头下载时以响应头为准
            int contentLength = downloadedLength == 0 ? -1 : totalLength;

            byte[] buffer = new byte[1024 * 4];// 4K缓存
            download:
            while (true) {
                // Every connection attempt counts here, including retries after I/O errors and the
                // restart after a 412. After four attempts the loop ends with success still false.
                if (redirectCounter >= 4) {// 最多尝试4次
                    break;
                }
                URL downloadUrl = new URL(url);
                conn = (HttpURLConnection) downloadUrl.openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(6 * 1000);
                conn.setReadTimeout(6 * 1000);
                keepFile = false;
                redirectCounter++;

                // "bytes=N-" asks for the rest of the file from offset N. If-Match makes the
                // server answer 412 when the resource has changed since that eTag.
                if (downloadedLength > 0) {// 已下载部分
                    if (eTag != null && eTag.length() > 0) {
                        conn.addRequestProperty("If-Match", eTag);
                    }
                    conn.addRequestProperty("Range", "bytes=" + downloadedLength + "-");
                }

                int code;
                try {
                    code = conn.getResponseCode();
                } catch (IOException ioex) {
                    keepFile = true;
                    if (HookManager.getInstance().isNetworkAvailable(context)) {
                        conn.disconnect();
                        continue;
                    }
                    break;
                } catch (Exception ex) {
                    break;
                }

                // A 412 during a resume reopens the file without append, which truncates it, and
                // then retries from byte 0. Because isResume becomes false, a second 412 ends the
                // loop.
                if (code == HttpURLConnection.HTTP_PRECON_FAILED) {// eTag变化，重下
                    if (isResume) {
                        output.close();
                        output = new FileOutputStream(outputFile);
                        downloadedLength = 0;
                        conn.disconnect();
                        isResume = false;
                        eTag = "";
                        continue;
                    }
                    break;
                }

                // A fresh download must get 200 and a ranged one must get 206. Any other code ends
                // the loop.
                if ((downloadedLength == 0 && code != HttpURLConnection.HTTP_OK)
                        || (downloadedLength > 0 && code != HttpURLConnection.HTTP_PARTIAL)) {
                    break;
                }

                // Runs only when starting from byte 0. The eTag and length reported through
                // onDownloadStart let the caller pass them back later for a resume.
                if (downloadedLength == 0) {// 从头下载
                    eTag = conn.getHeaderField("Etag");
                    if (eTag == null) {// 服务器没有返回eTag或为空
                        eTag = "";
                    }

                    String transferEncoding = conn.getHeaderField("Transfer-Encoding");

                    String contentLen = null;
                    // Content-Length is trusted only when no Transfer-Encoding is present; chunked
                    // responses leave the length at -1. If the response has neither a length nor
                    // chunked encoding, the download gives up.
                    if (transferEncoding == null) {
                        contentLen = conn.getHeaderField("Content-Length");
                        if (contentLen != null) {
                            contentLength = Integer.parseInt(contentLen);
                        }
                    } else {
                        contentLength = -1;
                    }

                    // some times sever will response no header
                    if (contentLen == null && (transferEncoding == null
                            || !transferEncoding.equalsIgnoreCase("chunked"))) {
                        break;
                    }

                    if (listener != null) {
                        listener.onDownloadStart(taskId, contentLength, eTag);
                    }
                }

                InputStream stream;
                try {
                    stream = conn.getInputStream();
                } catch (IOException e) {
                    keepFile = true;
                    if (HookManager.getInstance().isNetworkAvailable(context)) {
                        new StringBuilder("IOException when getting enttity for ").append(url).append(": ").append(e);
                        conn.disconnect();
                        continue;
                    }
                    break;
                }

                while (true) {// 开始读取
                    int readCount;
                    try {
                        readCount = stream.read(buffer);
                    } catch (IOException e) {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                        conn.disconnect();
                        keepFile = true;
                        continue download;
                    }
                    if (readCount == -1) {
                        // Succeeds if the length is unknown or the byte count matches. For
                        // example, with totalLength 100,000, resuming at 10,000 and reading 90,000
                        // more gives success. A mismatched file is still kept for a later resume.
                        success = contentLength <= 0 || contentLength == downloadedLength;
                        conn.disconnect();
                        keepFile = true;
                        break download;
                    }
                    downloadedLength += readCount;
                    try {
                        output.write(buffer, 0, readCount);
                    } catch (Exception e) {
                        // A write failure sets keepFile false, so the file is deleted below.
                        new StringBuilder("can not write data: ").append(e);
                        conn.disconnect();
                        keepFile = false;
                        break download;
                    }
                    // Going past MAX_LENGTH stops with success false but keeps the file on disk.
                    if (downloadedLength > MAX_LENGTH) {
                        conn.disconnect();
                        keepFile = true;
                        break download;
                    }

                    if (listener != null) {
                        listener.onProgress();
                    }
                }
            }// while end

            // On success it returns true with no further setStatus call. Otherwise the file is
            // deleted only when keepFile was false.
            output.close();
            output = null;
            if (success) {
                return true;
            }
            if (!keepFile) {
                outputFile.delete();
            }
        } catch (Exception e) {
            // The finally block closes the stream and connection on every path, including the
            // early returns. Every path that does not return ends by reporting STATUS_FAILED.
            new StringBuilder().append("download exception: ").append(e).toString();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }

        setStatus(DownloadStatus.STATUS_FAILED);
        return false;
    }
}
