/*
 * Describes one sticker, built either blank or from a ShareInfo record, and tracks whether its zip
 * is on disk. The ShareInfo constructor maps record fields to name, type, icon and md5, and
 * resolves local folders under the stickers area. It then sets status from an md5 check of the
 * zip. isAvailable trusts a cached downloaded status and otherwise repeats that check. Equality
 * and hashing use only name and type.
 */
package com.ss.android.eyeu.camera.effect;

import android.text.TextUtils;

import com.bytedance.common.utility.FileTextUtils;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.baselibrary.retrofitMode.mode.ShareInfo;

import java.io.File;

public final class StickerItem {
    public static int STATUS_DOWNLOADING = 1;
    public static int STATUS_DOWNLOADED = 2;
    public String icon;
    public String localDir;
    public ShareInfo cloudFile;
    public String name;
    private String type;
    private String localIcon;
    private String md5;
    public int status;

    /**
     * Blank sticker with empty fields; it ends marked downloaded, so isAvailable returns true for
     * it.
     */
    public StickerItem() {
        this.status = 0;
        this.name = "";
        this.type = "";
        this.localDir = "";
        this.localIcon = "";
        this.icon = "";
        this.md5 = "";
        this.cloudFile = null;
        this.status = STATUS_DOWNLOADED;
    }

    /**
     * info.text1 must be non-null and FileUtils2.initBaseDir must have succeeded, or resolving the
     * folders throws a NullPointerException; resolving them also creates the folders.
     */
    public StickerItem(ShareInfo info) {
        this.status = 0;
        this.name = info.text1;
        this.type = info.text4;
        this.localDir = FileUtils2.getUnzipDir("stickers", this.name);
        boolean isLocal = false;
        if (!TextUtils.isEmpty(this.name)) {
            File iconFile = new File(FileUtils2.getStickerDir(this.name + ".png"));
            if (iconFile.exists()) {
                isLocal = true;
            }
        }

        // The icon is used only when <name>/<name>.png exists in the stickers folder, e.g.
        // stickers/cat/cat.png for name cat; otherwise the field is empty.
        this.localIcon = isLocal ? "file://" + FileUtils2.getStickerDir(this.name + ".png") : "";
        this.icon = info.text6;
        this.md5 = info.text2;
        this.cloudFile = info;
        this.status = this.isDownloaded() ? STATUS_DOWNLOADED : 0;
    }

    // The sticker counts as downloaded when its zip exists and matches the expected md5.
    private boolean isDownloaded() {
        // This is the place where copyBuiltinAssets copies a bundled zip,
        // stickers/<name>/<name>.zip. A missing file or an md5 mismatch leaves status unchanged.
        File downloadedFile = new File(FileUtils2.getUnzipFilePath("stickers", this.name + ".zip"));
        if (downloadedFile.exists() && this.md5 != null && this.md5.equals(FileTextUtils.getFileMd5(downloadedFile))) {
            if (downloadedFile.exists()) {
                this.status = STATUS_DOWNLOADED;
                return true;
            } else {
                this.status = 0;
                return false;
            }
        } else {
            return false;
        }
    }

    public final boolean isAvailable() {
        // Once status is downloaded, no hashing happens; until then each call reads and hashes the
        // zip again.
        return this.status == STATUS_DOWNLOADED || this.isDownloaded();
    }

    /**
     * Compares name and type only, treating two nulls as equal; records that differ only in md5,
     * icon or status are equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            StickerItem sticker = (StickerItem) o;
            if (this.name != null) {
                if (!this.name.equals(sticker.name)) {
                    return false;
                }
            } else if (sticker.name != null) {
                return false;
            }

            if (this.type != null) {
                if (!this.type.equals(sticker.type)) {
                    return false;
                }
            } else if (sticker.type != null) {
                return false;
            }

            return true;
        }
    }

    /**
     * Consistent with equals: computes 31 * hash(name) + hash(type), using 0 for a null field.
     */
    @Override
    public final int hashCode() {
        int result = this.name != null ? this.name.hashCode() : 0;
        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "Sticker{name=\'" + this.name + '\'' + ", type=\'" + this.type + '\'' + ", localDir=\'" + this.localDir + '\'' + ", localIcon=\'" + this.localIcon + '\'' + ", icon=\'" + this.icon + '\'' + ", md5=\'" + this.md5 + '\'' + ", cloudFile=" + this.cloudFile + ", status=" + this.status + '}';
    }
}
