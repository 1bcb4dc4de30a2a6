/*
 * DownloadTask calls onStart before the work and then one of the other three, on the main thread
 * as AsyncTask runs these callbacks.
 */
package solid.download;

import java.io.File;

/**
 * Told how a {@link DownloadTask} goes: it started, it ended with its file, it was cancelled, or it
 * failed (the HTTP status, or -1 when the connection or the file failed).
 */
public interface DownloadListener {
    void onStart(DownloadTask task);

    void onSuccess(DownloadTask task, File file);

    void onCancel();

    void onFailure(int code);
}
