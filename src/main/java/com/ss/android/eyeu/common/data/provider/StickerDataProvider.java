/*
 * Scans the stickers directory on each call and turns every subfolder that holds a zip named after
 * the folder into a ShareInfo. Plain files, and folders without that zip, are skipped. The zip's
 * md5 is computed each time, so the cost grows with package size.
 */
package com.ss.android.eyeu.common.data.provider;

import com.bytedance.common.utility.FileTextUtils;
import com.ss.android.eyeu.camera.utils.FileUtils2;
import com.ss.baselibrary.retrofitMode.mode.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker packages the camera has on disk (each a folder of the stickers directory holding its
 * zip, as FileUtils2.copyBuiltinAssets and the downloads leave them), as the camera's items of the
 * category "fx_sticker": text1 the name, text2 the zip's md5, text3 the download key, text4 the
 * category, text5 the classes it is listed under, text6 its icon.
 */
public final class StickerDataProvider {
    public static final String CATEGORY_STICKER = "fx_sticker";

    /**
     * The items of the category, read from disk on each call; none for another category.
     */
    public List<ShareInfo> getItems(String category) {
        List<ShareInfo> items = new ArrayList<>();
        String dir = FileUtils2.getUnzipDir("stickers", "");
        // Any category other than CATEGORY_STICKER, or a null directory, yields an empty list.
        if (!CATEGORY_STICKER.equals(category) || dir == null) {
            return items;
        }
        // listFiles returns null when the path is not a readable directory, and its order is not
        // defined, so item order can vary between calls.
        File[] folders = new File(dir).listFiles();
        if (folders == null) {
            return items;
        }
        for (File folder : folders) {
            String name = folder.getName();
            File zip = new File(folder, name + ".zip");
            if (!folder.isDirectory() || !zip.exists()) {
                continue;
            }
            ShareInfo info = new ShareInfo();
            info.text1 = name;
            info.text2 = FileTextUtils.getFileMd5(zip);
            info.text3 = name;
            info.text4 = category;
            info.text5 = "recommend";
            File icon = new File(folder, name + ".png");
            info.text6 = icon.exists() ? "file://" + icon.getAbsolutePath() : "";
            items.add(info);
        }
        return items;
    }
}
