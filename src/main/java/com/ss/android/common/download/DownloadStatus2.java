/*
 * A plain mutable record with public fields and no logic; a fresh instance has id -1, status 0 and
 * a null file path.
 */
package com.ss.android.common.download;

/**
 * The state of one download: its id, status (the DownloadManager STATUS_ values: 1 pending,
 * 2 running, 4 paused, 8 successful, 16 failed), sizes and the file it is written to. An id of -1
 * means no download.
 */
public class DownloadStatus2 {
    public long id = -1;
    public int status;
    public long totalBytes;
    public long currentBytes;
    public String filePath;
}
