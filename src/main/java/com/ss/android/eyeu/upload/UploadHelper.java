/*
 * Starts image and video uploads: uploadImage and uploadVideo each return a new task that wraps
 * the file and callback (plus the image type). A static initializer builds the shared UploadClient
 * and the Gson both tasks use to parse replies, mapping lower_case_with_underscores JSON names
 * onto fields. UploadConfig carries the upload address; it starts as a placeholder, and the video
 * task replaces it with the fetched address before building its request.
 */
package com.ss.android.eyeu.upload;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.android.eyeu.task.Task;
import com.ss.android.eyeu.upload.fileupload.FileMessage;
import com.ss.android.eyeu.upload.fileupload.FileUploadRequest;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Modifier;

public final class UploadHelper {
  static UploadClient client;
  public static Gson gson;

  static {
    GsonBuilder gsonbuilder = new GsonBuilder();
    gsonbuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    // Private fields are left out of parsing, so response model fields must be non-private to be
    // filled.
    gsonbuilder.excludeFieldsWithModifiers(Modifier.PRIVATE);
    gson = gsonbuilder.create();
    client = new UploadClient();
  }

  static final class UploadConfig {
    String defaultUrl;

    private UploadConfig() {
      super();
      this.defaultUrl = "http://defaultURL";
    }

    UploadConfig(byte ignored) {
      this();
    }
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface UploadImageType {
  }

  /**
   * Packs the file's path and the config's address into a FileMessage with a null id; the video
   * task reads path and url back from it.
   */
  static FileUploadRequest access$1500(UploadConfig config, File file) {
    FileMessage message = new FileMessage();
    message.setPath(file.getPath());
    message.setId(null);
    message.setUrl(config.defaultUrl);
    return new FileUploadRequest(message);
  }

  /**
   * Only type 0 makes the task run the writeScaledJpeg step before upload.
   */
  public static Task uploadImage(File file, @UploadImageType int type, @Nullable UploadCallback.NoOpCallback callback) {
    return new UploadHelper$1(callback, file, type);
  }

  public static Task uploadVideo(File file, @Nullable UploadCallback.NoOpUploadCallback callback) {
    return new UploadHelper$2(callback, file);
  }
}
