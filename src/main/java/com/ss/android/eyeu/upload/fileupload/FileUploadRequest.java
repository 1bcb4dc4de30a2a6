/*
 * Keeps the message alongside public path, url and file fields; subclasses fill these from the
 * message, and file stays null until set.
 */
package com.ss.android.eyeu.upload.fileupload;

import java.io.File;

/**
 * The upload of one file: the message it was made from, and the path, address and file the
 * upload reads.
 */
public class FileUploadRequest {
    public final FileMessage message;
    public String path;
    public String url;
    public File file;

    public FileUploadRequest(FileMessage message) {
        this.message = message;
    }
}
