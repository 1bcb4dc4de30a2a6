/*
 * Locates one filter's files under the base folder: its unpacked folder and a file URI for its PNG
 * image.
 */
package com.ss.android.eyeu.camera.effect;

import com.ss.android.eyeu.camera.utils.FileUtils2;

public final class FilterItem {
    public String dirPath;
    public String fileUri;

    public FilterItem() {
        this.dirPath = "";
        this.fileUri = "";
    }

    public FilterItem(String name) {
        this.dirPath = FileUtils2.getUnzipDir("filter", name);
        new StringBuilder("file://").append(FileUtils2.getFilterDir(name + ".png"));
        this.fileUri = "file://" + FileUtils2.getFilterDir(name + ".png");
    }
}
