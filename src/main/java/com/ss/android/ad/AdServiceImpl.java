package com.ss.android.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.frameworks.baselib.network.http.util.HttpRequestInfo;
import com.bytedance.frameworks.baselib.network.http.util.ResultHolder;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.util.AppUtils;
import com.ss.android.image.ImageServiceDelegate;
import com.ss.android.newmedia.AppDataBase;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's AdService, which the start (AdInitializer) sets as AdManager.delegate: the ads' files
 * are fetched over the app's download code into the folder and name they are given, their links
 * tracked and opened through AdUrlHandler, and the time of the last splash ad shown (setLastAdId)
 * kept in the app's preferences for the splash interval.
 */
public final class AdServiceImpl implements AdService {
	private static final String PREF_NAME = "ad_service";
	private static final String LAST_AD_TIME = "last_ad_time";

	private static SharedPreferences prefs() {
		return BaseApplication.getAppContext().getSharedPreferences(PREF_NAME, 0);
	}

	/** Whether a failed download's error code (handleException) is worth another try. */
	@Override
	public boolean isEnabled(int feature) {
		return UrlUtils.isAppDownloadCode(feature);
	}

	/** The app's own package, after which the splash's bound apps are taken in turn. */
	@Override
	public String getAppName() {
		return BaseApplication.getAppContext().getPackageName();
	}

	@Override
	public Long getAdId() {
		return prefs().contains(LAST_AD_TIME) ? prefs().getLong(LAST_AD_TIME, 0L) : null;
	}

	/** Called with the time a splash ad was shown. */
	@Override
	public void setLastAdId(long id) {
		prefs().edit().putLong(LAST_AD_TIME, id).apply();
	}

	@Override
	public void trackUrls(List<String> urlList, Context context) {
		AdUrlHandler.trackUrls(urlList, context);
	}

	@Override
	public String resolveUrl(String url) {
		return url;
	}

	/** Whether the app of the package is installed (and, given a link, takes it). */
	@Override
	public boolean openAppLink(Context context, String packageName, String url) {
		return url == null || url.length() == 0 ? AppUtils.isInstalled(context, packageName)
				: AdUrlHandler.canHandleUrl(context, packageName, url);
	}

	@Override
	public boolean isUrlSupported(String url) {
		return ErrorCodeResolver.isValidUrl(url);
	}

	@Override
	public boolean tryLaunchApp(Context context, String url, String packageName) {
		return AdUrlHandler.tryOpenApp(context, url, packageName);
	}

	/** When the last splash ad was shown (0 for never), from which the splash interval counts. */
	@Override
	public long getAdStartTime() {
		return prefs().getLong(LAST_AD_TIME, 0L);
	}

	/** When the user last left a screen of the app, from which the leave interval counts. */
	@Override
	public long getAdEndTime() {
		return AppDataBase.getInstance().lastPauseTime;
	}

	@Override
	public int handleException(Context context, Throwable t) {
		return ErrorCodeResolver.handleException(context, t);
	}

	@Override
	public boolean downloadFile(Context context, int maxLength, String url, String service, String dir,
	                            String alternateDir, String fileName, ResultHolder<String> callback,
	                            HttpRequestInfo connection) {
		boolean saved = AdUrlHandler.downloadFile(context, maxLength, url, service, dir, alternateDir, fileName, null,
				callback, connection);
		if (saved && callback != null) {
			callback.value = new File(dir, fileName).getPath();
		}
		return saved;
	}

	/**
	 * Fetches the file from url or else from one of urlList (links, or the texts of {"url": ...}
	 * entries) into dir/fileName, else into alternateDir/fileName; a result holder gets the saved
	 * file's path.
	 */
	@Override
	public boolean downloadFiles(Context context, int maxLength, String url, List<String> urlList, String dir,
	                             String alternateDir, String fileName, ResultHolder<String> callback,
	                             HttpRequestInfo connection)
			throws Throwable {
		JSONArray urls = new JSONArray();
		if (urlList != null) {
			for (String item : urlList) {
				urls.put(item != null && item.startsWith("{") ? new JSONObject(item) : item);
			}
		}
		boolean saved = ImageServiceDelegate.getInstance().startDownloadWithName(context, maxLength, url, urls.toString(), dir,
				alternateDir, fileName, null, fileName, null);
		if (saved && callback != null) {
			File file = new File(dir, fileName);
			callback.value = (file.exists() ? file : new File(alternateDir, fileName)).getPath();
		}
		return saved;
	}

	/** The app ad's package download. */
	@Override
	public long enqueueDownload(String url, String appName, Context context, boolean trackDownload,
	                            boolean trackImpression, boolean sendEvent, boolean v, JSONObject eventJson) {
		return AdUrlHandler.startDownload(url, appName, context, eventJson);
	}
}
