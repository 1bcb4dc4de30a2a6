package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    public static int DEGREES_PER_CIRCLE;

    static {
        ImageUtils.class.getSimpleName();
        DEGREES_PER_CIRCLE = 360;
    }

    /**
     * This always reports support.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Both branches only create objects that are discarded; the mode has no effect.
     */
    public ImageUtils(int mode) {
        new NoOpTask1();
        new NoOpTask2();
        if (mode == 1) {
            new ByteArrayOutputStream();
        } else {
            new ByteArrayOutputStream();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
    }

    /**
     * The image loader's address of a drawable of the app ("res://package/id").
     */
    public static String getResourceUri(Context context, int resId) {
        return "res://" + context.getPackageName() + "/" + resId;
    }
}
