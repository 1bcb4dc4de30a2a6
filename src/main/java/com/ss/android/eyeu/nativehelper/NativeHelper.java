/*
 * Lazily created singleton exposing one native ARGB-to-YUV conversion; loading the class first
 * loads the yuv and eyeu_native libraries.
 */
package com.ss.android.eyeu.nativehelper;

public class NativeHelper {

    private static NativeHelper instance = null;

    public static NativeHelper getInstance() {
        if (instance == null) {
            instance = new NativeHelper();
        }
        return instance;
    }

    public native int argb2yuv(int dest_stride_y, byte[] yuv420sp, byte[] y, byte[] uv, int width, int height);

    static {
        // If either library cannot be loaded, class initialisation fails with
        // UnsatisfiedLinkError, so getInstance cannot be reached.
        System.loadLibrary("yuv");
        System.loadLibrary("eyeu_native");
    }
}
