/*
 * Loads the native library "cdf" on class initialization and exposes two static native routines
 * that take bitmaps.
 */
package lorriren.xeditor.filter;

import android.graphics.Bitmap;

public class CDFLibrary {
  static {
    System.loadLibrary("cdf");
  }

  public static native int getCDFBitmap(android.graphics.Bitmap srcImage, android.graphics.Bitmap dstImage);

  public static native int GetImageMaxMinLum(android.graphics.Bitmap srcImage, int[] maxLum, int[] minLum);
}
