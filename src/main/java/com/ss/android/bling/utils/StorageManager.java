/*
 * Singleton that picks the app's writable cache and picture roots and derives fixed subdirectories
 * from them. The constructor probes candidate directories in priority order, preferring external
 * app storage when it is mounted. It then builds the share, local and sticker paths under
 * <cacheDir>/cache and creates them. ensureDirs recreates any missing directory, and getLocalDir
 * calls it on each access. Static helpers build camera output files and resolve the public DCIM
 * folder.
 */
package com.ss.android.bling.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.android.bling.AppInit;

import java.io.File;
import java.io.IOException;

import solid.util.LogUtils;
import solid.util.StoragePaths;

public final class StorageManager {
  private static StorageManager instance = new StorageManager();
  public File shareDir;
  public File stickerDir;
  private Context appContext;
  private File cacheDir;
  private File pictureDir;
  private File cacheRoot;
  private File localDir;

  private StorageManager() {
    // The singleton is built during class initialization, so AppInit.instance.application must
    // already be set the first time this class is touched.
    this.appContext = AppInit.instance.application.getApplicationContext();

    String state = null;
    // Any error while reading the external state leaves state null, which selects the
    // internal-only branch below.
    try {
      state = Environment.getExternalStorageState();
    } catch (Throwable e) {
      if (LogUtils.isEnabled()) {
        e.printStackTrace();
      }
    }

    if (TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {
      //本地缓存文件目录，优先 Android/data/<应用包名>/cache
      cacheDir = firstWritableDir(this.appContext.getExternalCacheDir(),
          this.appContext.getCacheDir(), this.appContext.getFilesDir(), new File(
          Environment.getExternalStorageDirectory(), "Bling"));

      //本地图片文件目录，优先 Android/data/<应用包名>/files/Pictures
      pictureDir = firstWritableDir(
          this.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
          this.appContext.getFilesDir(), new File(Environment.getExternalStorageDirectory(),
              "Bling"));
    } else {
      cacheDir = firstWritableDir(this.appContext.getCacheDir(),
          this.appContext.getFilesDir());
      pictureDir = firstWritableDir(this.appContext.getFilesDir());
    }

    //图片根目录：<pictureDir>/g
    File file1 = new File(pictureDir, "g");

    //cache目录：<cacheDir>/cache
    cacheRoot = new File(cacheDir, "cache");

    //分享图片： /cache/share
    shareDir = new File(cacheRoot, "share");

    //本地文件下： /cache/local
    localDir = new File(cacheRoot, "local");

    //sticker目录： /cache/stickers
    stickerDir = new File(cacheRoot, "stickers");

    ensureDirs();
  }

  /**
   * Walks the candidates in argument order and returns null when none passes isWritable, or
   * immediately when none are given.
   */
  private static File firstWritableDir(File... dirs) {
    File[] candidates = dirs;
    int count = candidates.length;
    for (int index = 0; ; index++) {
      if (index < count) {
        File file = candidates[index];
        if (isWritable(file)) {
          return file;
        }
      } else {
        return null;
      }
    }
  }

  /**
   * A dir counts as writable when creating it if needed, removing any old probe and creating the
   * .writable probe throw nothing. A null dir or any Throwable gives false.
   */
  private static boolean isWritable(File dir) {
    if (dir != null) {
      boolean writable = false;
      File file = new File(dir, ".writable");
      try {
        if (!dir.exists()) {
          dir.mkdirs();
        }
        if (file.exists()) {
          // Deleting first means createNewFile works on a new file instead of returning false for
          // an existing one.
          file.delete();
        }
        file.createNewFile();
        writable = true;

        return writable;
      } catch (Throwable t) {
        t.printStackTrace();
      }

      return writable;
    }
    return false;
  }

  public static StorageManager getInstance() {
    return instance;
  }

  /**
   * ensureDirs runs first, so the returned directory exists even if something removed it after
   * construction.
   */
  public final File getLocalDir() {
    ensureDirs();
    return localDir;
  }

  public final void ensureDirs() {
    // .nomedia is created only when this call had to make the directory, so an existing cacheDir
    // without one is left as it is.
    if ((!cacheDir.exists())) {
      cacheDir.mkdirs();

      //在缓存目录下创建 .nomedia 文件
      File file = new File(cacheDir, ".nomedia");
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if ((!pictureDir.exists())) {
      pictureDir.mkdirs();

      //在图片目录下创建 .nomedia 文件
      File file = new File(pictureDir, ".nomedia");
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if ((!cacheRoot.exists())) {
      cacheRoot.mkdirs();
    }

    if ((!shareDir.exists())) {
      shareDir.mkdirs();
    }

    if ((!stickerDir.exists())) {
      stickerDir.mkdirs();
    }

    if ((!localDir.exists())) {
      localDir.mkdirs();
    }
  }

  public static File createCameraFile() {
    // Builds <DCIM>/Camera/<millis>.jpg, for example 1234.jpg for a time of 1234 ms; the Camera
    // folder itself is not created here.
    File cameraPath = new File(StoragePaths.getDcimPath() + File.separator + "Camera");
    long timestamp = System.currentTimeMillis();
    return new File(cameraPath, timestamp + ".jpg");
  }

  public static String getDcimPath() {
    File file =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    // A plain file sitting at the DCIM path is deleted so that mkdirs can create the directory in
    // its place.
    if (file.exists() && !file.isDirectory()) {
      file.delete();
    }
    if (!file.exists()) {
      file.mkdirs();
    }
    return file.getPath();
  }
}
