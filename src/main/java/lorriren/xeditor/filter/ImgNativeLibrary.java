/*
 * Loads the native library "face_align" on class initialization. The long returned by
 * nativeCreateObject is passed as self to the other three native methods.
 */
package lorriren.xeditor.filter;

import android.graphics.Bitmap;

public class ImgNativeLibrary {

  static {
    System.loadLibrary("face_align");
  }
  public static native long nativeCreateObject();

  public native static boolean nativeInit(long self,  String model, int seg_count);

  public native static void nativeRelease(long self);

  public native static int
  nativeFaceAlignment(long self, Bitmap bitmap, float det[], float results[]);

}
