// Replaces im.quar.autolayout.config.AutoLayoutConfig (the AutoLayout library; not served by any
// registry): the design width the layouts are written for (the application's meta-data
// "design_width", else 750 px), the screen size, and the app's ScaleAdapter.
package im.quar.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import im.quar.autolayout.ScaleAdapter;

public class AutoLayoutConfig {
    private static final int DEFAULT_DESIGN_WIDTH = 750;
    private static volatile AutoLayoutConfig sInstance;

    private final int designWidth;
    private final int screenWidth;
    private final int screenHeight;
    private final ScaleAdapter adapter;

    private AutoLayoutConfig(int designWidth, int screenWidth, int screenHeight, ScaleAdapter adapter) {
        this.designWidth = designWidth;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.adapter = adapter;
    }

    public static void init(Context context) {
        init(context, sInstance != null ? sInstance.adapter : null);
    }

    public static void init(Context context, ScaleAdapter adapter) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int design = DEFAULT_DESIGN_WIDTH;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getInt("design_width", 0) > 0) {
                design = info.metaData.getInt("design_width");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        sInstance = new AutoLayoutConfig(design, Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels), adapter);
    }

    public static AutoLayoutConfig getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AutoLayoutConfig.init was not called");
        }
        return sInstance;
    }

    // A size of the design in pixels of this screen.
    public int scale(int designValue) {
        float scaled = designValue * (float) screenWidth / designWidth;
        if (adapter != null) {
            scaled = adapter.adapt(scaled, screenWidth, screenHeight);
        }
        return Math.round(scaled);
    }
}
