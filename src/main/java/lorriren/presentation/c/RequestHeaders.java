/*
 * Builds one shared map of HTTP request headers: user agent, API version, device MAC, IMEI and
 * UUID, and application name. getInstance creates it once under a class lock. The constructor
 * reads the static fields, so they must be set before the first getInstance call. Later changes to
 * them do not reach the existing headers, and userAgent is cached separately across instances.
 */
package lorriren.presentation.c;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import lorriren.presentation.Constants;

import java.util.Locale;
import java.util.Map;

import solid.util.DeviceInfo;
import solid.util.LogUtils;

public final class RequestHeaders {
  public static String applicationName;
  public static Context appContext;
  public static String versionName;
  public static int versionCode;
  public static String apiVersion;
  private static RequestHeaders instance;
  private static String userAgent;
  public Map<String, String> headers = new ArrayMap<>();

  private RequestHeaders() {
    RequestHeaders builder = removeHeader("User-Agent");
    if (userAgent == null) {
      // Semicolons are removed because they separate the fields of the agent string, and non-ASCII
      // characters are dropped from the model name.
      String model = Build.MODEL == null ? null : Build.MODEL.replace(";", "").replaceAll("[^\\x00-\\x7F]", "");
      // Locale.US keeps the digits ASCII. For example, versionName "1.2", versionCode 12, model
      // "Pixel", SDK 28 and environment "env" produce "Bling/1.2 (Android;12;Pixel;28;env)".
      userAgent = String.format(Locale.US, "Bling/%s (Android;%d;%s;%d;%s)", versionName, versionCode,
          com.ss.android.common.util.CommonHelpers.isEmpty(model) ? "unknown" : model, Build.VERSION.SDK_INT,
          Constants.environment);
    }
    // putHeader skips null values, so a null apiVersion leaves X-Api-Version out of the map.
    builder.putHeader("User-Agent", userAgent).removeHeader("X-Api-Version").putHeader("X-Api-Version", apiVersion);

    // Each device header is added only when its value is non-empty.
    String mac = DeviceInfo.getMacAddress(appContext);
    if (!TextUtils.isEmpty(mac)) {
      removeHeader("X-Device-Mac").putHeader("X-Device-Mac", mac);
    }

    String imei = DeviceInfo.getImei(appContext);
    if (!TextUtils.isEmpty(imei)) {
      removeHeader("X-Device-IMEI").putHeader("X-Device-IMEI", imei);
    }

    String uuid = DeviceInfo.getUuid(appContext);
    if (!TextUtils.isEmpty(uuid)) {
      removeHeader("X-Device-UUID").putHeader("X-Device-UUID", uuid);
    }

    removeHeader("Application").putHeader("Application", applicationName);
  }

  public static synchronized RequestHeaders getInstance() {
    if (instance == null) {
      instance = new RequestHeaders();
    }
    return instance;
  }

  /**
   * Null values are never stored, only logged when logging is on. The method returns this so calls
   * can be chained.
   */
  private RequestHeaders putHeader(String key, String value) {
    if (value == null) {
      if (LogUtils.isEnabled()) {
        new StringBuilder("key: ").append(key).append(" value: ").append(value);
        LogUtils.logDebug("GenericRequestBuilder");
      }
    } else {
      this.headers.put(key, value);
    }
    return this;
  }

  private RequestHeaders removeHeader(String key) {
    this.headers.remove(key);
    return this;
  }
}
