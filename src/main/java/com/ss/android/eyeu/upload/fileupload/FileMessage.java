/*
 * A plain mutable holder; all three fields start null and are set one at a time, as
 * ImageUploadRequest does with path and url.
 */
package com.ss.android.eyeu.upload.fileupload;

/**
 * A file to upload: its local path, its id and the address it goes to.
 */
public class FileMessage {
    private String path;
    private String id;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
