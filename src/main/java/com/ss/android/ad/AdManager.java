/*
 * Holds one shared AdService that forwards every call to a replaceable delegate. When no delegate
 * is set, each method returns a neutral value instead: false, null, or 0. Void methods do nothing
 * in that case. This lets callers such as the click handlers call getInstance() at any time, even
 * before an implementation is installed.
 */
package com.ss.android.ad;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.HttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.util.ResultHolder;

import java.util.List;

import org.json.JSONObject;

public final class AdManager implements AdService {

	/**
	 * Public and assigned from outside; every method reads it on each call, so a new value takes
	 * effect on the next call. Null is allowed and selects the neutral results.
	 */
	public AdService delegate;

	/**
	 * Created eagerly when the class loads, so both getInstance overloads return this same object
	 * without any locking or lazy check.
	 */
	private static AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	/**
	 * When the ad list was last refreshed; 0 makes the next refresh start fresh.
	 */
	public long lastRefreshTime;

	/**
	 * The context argument is never read; this overload returns exactly the same shared instance
	 * as the no-argument one.
	 */
	public static AdManager getInstance(Context context) {
		return instance;
	}

	@Override
	public final boolean isEnabled(int feature) {
		// The && short-circuits, so a null delegate gives false without any call. The same pattern
		// is used by each boolean method below.
		return delegate != null && delegate.isEnabled(feature);
	}

	@Override
	public final String getAppName() {
		return delegate != null ? delegate.getAppName() : null;
	}

	@Override
	public final Long getAdId() {
		return delegate != null ? delegate.getAdId() : null;
	}

	@Override
	public final void setLastAdId(long id) {
		if (delegate != null) {
			delegate.setLastAdId(id);
		}
	}

	@Override
	public final void trackUrls(List<String> urlList, Context context) {
		if (delegate != null) {
			delegate.trackUrls(urlList, context);
		}
	}

	@Override
	public final String resolveUrl(String url) {
		return delegate != null ? delegate.resolveUrl(url) : null;
	}

	@Override
	public final boolean openAppLink(Context context, String openUrl, String label) {
		return delegate != null && delegate.openAppLink(context, openUrl,label);
	}

	@Override
	public final boolean isUrlSupported(String url) {
		return delegate != null && delegate.isUrlSupported(url);
	}

	@Override
	public final boolean tryLaunchApp(Context context, String openUrl, String label) {
		return delegate != null && delegate.tryLaunchApp(context, openUrl, label);
	}

	@Override
	public final long getAdStartTime() {
		return delegate != null ? delegate.getAdStartTime() : 0;
	}

	@Override
	public final long getAdEndTime() {
		return delegate != null ? delegate.getAdEndTime() : 0;
	}

	@Override
	public final int handleException(Context context, Throwable t) {
		// Without a delegate the result is 0, and the Throwable is not inspected.
		return delegate != null ? delegate.handleException(context, t) : 0;
	}

	@Override
	public final boolean downloadFile(Context context, int size, String url, String service, String apkPrefix,
	                                  String name, String saveDir, ResultHolder<String> callback,
	                                  HttpRequestInfo connection)
			throws Throwable {
		// Only the missing-delegate case becomes false. Any Throwable raised by the delegate
		// propagates to the caller unchanged.
		return delegate != null
				&& delegate.downloadFile(context, size, url, service, apkPrefix, name, saveDir, callback, connection);
	}

	@Override
	public final boolean downloadFiles(Context context, int size, String url, List<String> urlList, String apkPrefix,
	                                   String name, String saveDir, ResultHolder<String> callback,
	                                   HttpRequestInfo connection)
			throws Throwable {
		return delegate != null && delegate.downloadFiles(context, size, url, urlList, apkPrefix, name, saveDir,
				callback, connection);
	}

	@Override
	public final long enqueueDownload(String url, String service, Context context, boolean trackDownload,
	                                  boolean trackImpression, boolean sendEvent, boolean v, JSONObject eventJson) {
		// Returns 0 when no delegate is installed. Otherwise it returns whatever the delegate
		// returns for the same eight arguments.
		return delegate != null
				? delegate.enqueueDownload(url, service, context, trackDownload, trackImpression, sendEvent, v,
				eventJson)
				: 0;
	}
}
