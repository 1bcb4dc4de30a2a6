/*
 * Fixed storage locations built once at class load, from external storage plus a Bling
 * subdirectory and from the public DCIM directory. Getters that may write call ensureDir on every
 * call, so the directory exists before its path is returned; whether creation succeeded is not
 * checked.
 */
package solid.util;

import android.content.Context;
import android.os.Environment;

public final class StoragePaths {
    private static String sAppName = "/Bling";
    public static final String externalDir = Environment.getExternalStorageDirectory() + sAppName;

    private static final String debugDir = externalDir + "/debug";
    private static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private static final String picturesDir;
    private static final String recyclerDir = externalDir + "/recycler/";

    static {
        // picturesDir is the same path as dcimDir, so getPicturesDir and getDcimPath return equal
        // strings.
        picturesDir = dcimDir;
    }

    public static String getDebugDir() {
        FileUtils2.ensureDir(debugDir);
        return debugDir;
    }

    public static String getDcimPath() {
        return dcimDir;
    }

    public static String getPicturesDir() {
        FileUtils2.ensureDir(picturesDir);
        return picturesDir;
    }

    /**
     * 回收站目录。
     */
    public static String getRecyclerDir(Context context) {
        String path = recyclerDir;
        // 外置存储不可用时，我们使用应用内部目录当回收站。
        if (!FileUtils2.isExternalStorageMounted()) {
            // The choice is made on each call, so the returned path switches if storage mounts or
            // unmounts between calls.
            path = context.getFilesDir().getAbsolutePath() + "/recycler/";
        }

        FileUtils2.ensureDir(path);
        return path;
    }

}
