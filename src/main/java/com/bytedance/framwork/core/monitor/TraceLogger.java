/*
 * Keeps monitor events as "type:json" lines in a set of rotating trace files and later uploads
 * them as grouped JSON. write appends under a shared lock: on the first call it trims files older
 * than seven days and resumes the newest file, and it moves to the next of ten file names once the
 * current one exceeds maxFileSize. uploadFile, driven by TraceFlushTask under the same lock, reads
 * a file back in batches of up to 200 lines and deletes it. uploadBatch sorts each batch into
 * arrays by type and posts one body. init or initWithMaxSize must run before getInstance returns
 * non-null.
 */
package com.bytedance.framwork.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraceLogger {
    private static volatile TraceLogger sInstance;
    /**
     * Matches the rotating names written below, such as
     * "ss_monitor_trace-trace_file_3tt-trace.trace", and ignores other files in the directory.
     */
    static final FilenameFilter traceFileFilter = new FilenameFilter() {
        @Override
        public final boolean accept(File file, String name) {
            if (name == null || !name.startsWith("ss_monitor_trace-") || !name.endsWith("tt-trace.trace")) {
                return false;
            }
            return true;
        }
    };
    /**
     * When non-null, sent under "header" with every uploaded body.
     */
    public JSONObject header;
    /**
     * File that receives appends. It is chosen lazily on the first write and changed on rotation.
     */
    private volatile String currentFileName;
    private volatile long currentFileSize;
    /**
     * Size limit in bytes; the default 204800 is 200 * 1024, i.e. 200 KB per file.
     */
    private volatile long maxFileSize = 204800;
    /**
     * Set on the first write, so the seven-day cleanup runs at most once per instance.
     */
    private volatile boolean oldFilesTrimmed;
    /**
     * Shared with TraceFlushTask, so appends and upload-then-delete never overlap.
     */
    Object lock = new Object();
    Context context;

    /** Sorts files newest first. */
    public final class LastModifiedComparator implements Comparator {
        @Override
        public final int compare(Object first, Object second) {
            return ((File) first).lastModified() < ((File) second).lastModified() ? 1 : -1;
        }
    }

    private TraceLogger(Context context) {
        this.context = context;
        this.maxFileSize = 204800;
    }

    /**
     * Sizes from 1 to 10239 KB are shifted into bytes, e.g. 500 << 10 = 512000. Zero, negative, or
     * larger values fall back to 204800.
     */
    private TraceLogger(Context context, long maxSizeKb) {
        this.context = context;
        if (maxSizeKb <= 0 || maxSizeKb >= 10240) {
            this.maxFileSize = 204800;
            return;
        }
        this.maxFileSize = maxSizeKb << 10;
    }

    public static TraceLogger getInstance() {
        return sInstance;
    }

    /**
     * Once an instance exists, this call and initWithMaxSize leave it unchanged.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (TraceLogger.class) {
                sInstance = new TraceLogger(context);
            }
        }
    }

    public static void initWithMaxSize(Context context, long maxSizeKb) {
        if (sInstance == null) {
            synchronized (TraceLogger.class) {
                // The second check inside the lock stops two racing callers from both creating an
                // instance.
                if (sInstance == null) {
                    sInstance = new TraceLogger(context, maxSizeKb);
                }
            }
        }
    }

    final void write(String line) throws IOException {
        String latestName;
        // Empty lines are ignored. All file-selection and append steps run inside the lock, so
        // concurrent writers cannot pick or rotate files against each other.
        if (!TextUtils.isEmpty(line)) {
            synchronized (this.lock) {
                File file;
                // Once per instance, delete trace files older than seven days, oldest first
                if (!this.oldFilesTrimmed) {
                    this.oldFilesTrimmed = true;
                    file = new File(AppHelpers.traceLogDir(this.context), "ss_monitor_trace_logs");
                    if (file.exists()) {
                        File[] traceFiles = file.listFiles(traceFileFilter);
                        if (!(traceFiles == null || traceFiles.length == 0)) {
                            Arrays.sort(traceFiles, new LastModifiedComparator());
                            long currentTimeMillis = System.currentTimeMillis();
                            // The array is newest first, so indexing from the end walks oldest
                            // first, and the loop stops at the first file younger than 604800000
                            // ms (seven days). Example: files aged 9, 8 and 2 days lose the first
                            // two and keep the last.
                            for (int i = 0; i < traceFiles.length && currentTimeMillis - traceFiles[(traceFiles.length - 1) - i].lastModified() > 604800000; i++) {
                                traceFiles[(traceFiles.length - 1) - i].delete();
                            }
                        }
                    }
                }
                // On the first write, appending resumes in the most recently modified trace file,
                // so a fresh instance continues where an earlier one stopped.
                if (TextUtils.isEmpty(this.currentFileName)) {
                    file = new File(AppHelpers.traceLogDir(this.context), "ss_monitor_trace_logs");
                    if (!file.exists()) {
                        latestName = null;
                    } else {
                        File[] sortedFiles = file.listFiles(traceFileFilter);
                        if (sortedFiles == null || sortedFiles.length == 0) {
                            latestName = null;
                        } else {
                            Arrays.sort(sortedFiles, new LastModifiedComparator());
                            latestName = sortedFiles[0].getName();
                        }
                    }
                    this.currentFileName = latestName;
                    this.currentFileSize = getFileSize(this.currentFileName);
                }
                // With no existing trace file, writing starts at file 1.
                if (TextUtils.isEmpty(this.currentFileName)) {
                    this.currentFileName = "ss_monitor_trace-trace_file_1tt-trace.trace";
                    this.currentFileSize = getFileSize(this.currentFileName);
                }
                File logDir = new File(AppHelpers.traceLogDir(this.context), "ss_monitor_trace_logs");
                // The directory may have been removed, for example by cleanup, so it is recreated
                // before opening a file in it.
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                File currentFile = new File(logDir, this.currentFileName);
                // When the current file is full, move on to the next of ten rotating files
                if (currentFile.length() > this.maxFileSize) {
                    // Names cycle 1 → 2 → … → 10, and file 10 or any unrecognised name wraps back
                    // to 1.
                    if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_1tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_2tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_2tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_3tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_3tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_4tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_4tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_5tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_5tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_6tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_6tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_7tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_7tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_8tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_8tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_9tt-trace.trace";
                    } else if (this.currentFileName.equalsIgnoreCase("ss_monitor_trace-trace_file_9tt-trace.trace")) {
                        this.currentFileName = "ss_monitor_trace-trace_file_10tt-trace.trace";
                    } else {
                        this.currentFileName = "ss_monitor_trace-trace_file_1tt-trace.trace";
                    }
                    // Counts characters of the new line, not encoded bytes.
                    this.currentFileSize = (long) line.length();
                    File nextFile = new File(logDir, this.currentFileName);
                    // Truncate a reused file before appending to it
                    if (nextFile.length() != 0) {
                        OutputStream fileOutputStream = null;
                        try {
                            // Opening without append mode truncates the reused file to zero
                            // length, so old lines from that slot are discarded.
                            fileOutputStream = new FileOutputStream(nextFile);
                            fileOutputStream.write("".getBytes());
                        } catch (Throwable e) {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            throw e;
                        }
                        fileOutputStream.close();
                    }
                    appendLine(nextFile, line);
                } else {
                    this.currentFileSize += (long) line.length();
                    appendLine(currentFile, line);
                }
            }
        }
    }

    /**
     * Returns 0 for an empty name. Otherwise it creates the directory if needed and returns the
     * length of the name prefixed with "ss_monitor_trace-", which is 0 when no such file exists.
     */
    private long getFileSize(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 0;
        }
        File file = new File(AppHelpers.traceLogDir(this.context), "ss_monitor_trace_logs");
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, "ss_monitor_trace-" + fileName).length();
    }

    /** Groups "type:json" lines by type and reports them as one JSON body. */
    private void uploadBatch(LinkedList<String> linkedList) {
        try {
            JSONObject body = new JSONObject();
            JSONArray dataArray = new JSONArray();
            JSONArray countArray = new JSONArray();
            JSONArray timerArray = new JSONArray();
            JSONArray storeArray = new JSONArray();
            // Drains the list completely; uploadFile relies on the list being empty afterwards to
            // start the next batch.
            while (!linkedList.isEmpty()) {
                String entryLine = linkedList.poll();
                // Splits at the first colon, so "timer:{\"a\":1}" yields type "timer" and the JSON
                // that follows.
                String type = entryLine.substring(0, entryLine.indexOf(":"));
                String json = entryLine.substring(entryLine.indexOf(":") + 1);
                // A line whose JSON does not parse is skipped on its own without affecting the
                // rest of the batch.
                try {
                    JSONObject entry = new JSONObject(json);
                    if (type.equals("count")) {
                        countArray.put(entry);
                    } else if (type.equals("timer")) {
                        timerArray.put(entry);
                    } else if (type.equals("store")) {
                        storeArray.put(entry);
                    } else {
                        // Any other type, such as an event name from EventLogTask, is grouped
                        // under "data".
                        dataArray.put(entry);
                    }
                } catch (Exception ignored) {
                }
            }
            if (dataArray.length() > 0) {
                body.put("data", dataArray);
            }
            if (countArray.length() > 0) {
                body.put("count", countArray);
            }
            if (timerArray.length() > 0) {
                body.put("timer", timerArray);
            }
            if (storeArray.length() > 0) {
                body.put("store", storeArray);
            }
            // A batch with no parsed entries sends nothing, and the header is added only to a
            // non-empty body.
            if (body.length() > 0) {
                if (this.header != null) {
                    body.put("header", this.header);
                }
                AppHelpers.uploadMonitorLogs(body.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Lines are sent in batches of at most 200. When a 201st line arrives, the 200 already held
     * are sent, which empties the list, and the new line starts the next batch. For example, 450
     * lines go out as 200, 200 and 50. The file is deleted whether reading finished or threw;
     * upload failures are swallowed inside uploadBatch, so those lines are lost too.
     */
    final void uploadFile(File file) throws IOException {
        if (file != null && file.exists()) {
            InputStream fileInputStream = null;
            try {
                LinkedList<String> linkedList = new LinkedList<>();
                fileInputStream = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else if (linkedList.size() < 200) {
                        linkedList.add(readLine);
                    } else {
                        uploadBatch(linkedList);
                        linkedList.add(readLine);
                    }
                }
                // Sends the remainder; an empty list produces no request.
                uploadBatch(linkedList);
            } catch (Throwable e) {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (file != null && file.exists()) {
                    file.delete();
                }
                throw e;
            }
            fileInputStream.close();
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Opens in append mode and ends each line with a newline, so every entry comes back as one
     * readLine in uploadFile.
     */
    private static void appendLine(File file, String line) throws IOException {
        if (!TextUtils.isEmpty(line)) {
            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file, true);
                fileOutputStream.write((line + "\n").getBytes());
            } catch (Throwable e) {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                throw e;
            }
            fileOutputStream.close();
        }
    }
}
