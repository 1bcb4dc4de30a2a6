/*
 * Defines the ad operations that AdManager forwards to its delegate. These cover feature checks,
 * the current and last ad id, URL tracking and resolution, and launching apps or app links. They
 * also cover the ad time window, exception handling, and file or queued downloads. Callers in this
 * document reach an implementation only through AdManager, which substitutes false, null or 0 when
 * none is set.
 */
package com.ss.android.ad;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.HttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.util.ResultHolder;

import java.util.List;

import org.json.JSONObject;

public interface AdService {

	boolean isEnabled(int feature);

	String getAppName();

	Long getAdId();

	void setLastAdId(long id);

	void trackUrls(List<String> urlList, Context context);

	String resolveUrl(String url);

	boolean openAppLink(Context context, String data, String source);

	boolean isUrlSupported(String url);

	boolean tryLaunchApp(Context context, String data, String source);

	long getAdStartTime();

	long getAdEndTime();

	int handleException(Context context, Throwable t);

	/**
	 * Both download methods declare Throwable, so every caller must catch or rethrow any failure
	 * an implementation raises.
	 */
	boolean downloadFile(Context context, int size, String url, String service, String apkPrefix, String name,
	                     String saveDir, ResultHolder<String> callback, HttpRequestInfo connection)
			throws Throwable;

	boolean downloadFiles(Context context, int size, String url, List<String> urlList, String apkPrefix, String name,
	                      String saveDir, ResultHolder<String> callback, HttpRequestInfo connection)
			throws Throwable;

	long enqueueDownload(String url, String service, Context context, boolean trackDownload, boolean trackImpression,
	                     boolean sendEvent, boolean v, JSONObject eventJson);
}
