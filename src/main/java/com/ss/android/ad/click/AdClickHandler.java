/*
 * Turns ad click data into an action: launching an installed app, downloading an app, or opening a
 * web page, logging events along the way. fromJson builds an instance for "app" or "web" ads, and
 * openOrDownload then opens the web page or shows a choice dialog. The static handleAdClick tries
 * three things in order: AdManager.tryLaunchApp, then a download (direct, or after
 * showDownloadDialog with DownloadClickCallback), then openUrl. openUrl tries a deep link through
 * tryOpenAppUrl before falling back to the web URL. ClickAction carries the ad id and log extra so
 * events are logged only after an activity actually starts.
 */
package com.ss.android.ad.click;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.BackFlowConfig;
import com.ss.android.ad.R;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClickHandler {

	static {
		AdClickHandler.class.getSimpleName();
	}

	public boolean valid;
	/**
	 * Set only by the constructor. openOrDownload treats "web" specially and every other value as
	 * an app ad.
	 */
	private String adType;
	public String appName;
	public String appPackageName;
	public String webUrl;
	public String openUrl;
	public String downloadUrl;
	public String displayInfo;
	public String displayTemplate;
	public long displayDuration;
	public long adId;
	public boolean hasShowEt;

	public List<String> trackUrls;

	private AdClickHandler (String adType) {
		this.adType = adType;
	}

	/**
	 * Returns null for any type other than "app" or "web". getString throws JSONException when
	 * "type" is absent, while the other fields fall back to optString/optLong defaults, an empty
	 * string or 0.
	 */
	public static AdClickHandler fromJson (JSONObject json) throws JSONException {

		AdClickHandler c = null;
		String adType = json.getString("type");
		if ("app".equals(adType) || "web".equals(adType)) {
			c = new AdClickHandler(adType);
			c.displayInfo = json.optString("display_info");
			c.displayTemplate = json.optString("display_template");
			c.openUrl = json.optString("open_url");
			c.downloadUrl = json.optString("download_url");
			c.webUrl = json.optString("web_url");
			c.appName = json.optString("app_name");
			c.appPackageName = json.optString("package_name");
			c.displayDuration = json.optLong("display_duration");
			c.adId = json.optLong("id");
			c.trackUrls = AdModel.parseUrlList(json, new String[1]);
			// Each of these three blocks replaces the fixed name literal with the app_name string
			// resource. Fields that are empty are left as they are.
			if (!AppHelpers.isEmpty(c.displayInfo)) {
				c.displayInfo = c.displayInfo.replaceAll("示例资讯",
						BaseApplication.getInstance().getString(R.string.app_name));
			}
			if (!AppHelpers.isEmpty(c.appName)) {
				c.appName = c.appName.replaceAll("示例资讯", BaseApplication.getInstance().getString(R.string.app_name));
			}
			if (!AppHelpers.isEmpty(c.displayTemplate)) {
				c.displayTemplate = c.displayTemplate
						.replaceAll("示例资讯", BaseApplication.getInstance().getString(R.string.app_name));
			}
		}

		return c;
	}

	/**
	 * Returns at once for a null context. It then takes the first branch that applies: launch the
	 * app, else download when downloadUrl is set, else open webUrl. If none of these applies, only
	 * the click event is logged.
	 */
	public static void handleAdClick (Context context, String openUrl, String appPackageName, String downloadUrl,
	                                  String webUrl, long adId, String appName, String label, String openTag,
	                                  String downloadTag, String actionTitle, String actionDesc, String actionOkTitle,
	                                  String logExtra) {

		if (context == null ) {
			return;
		}

		JSONObject jsonObject = null;
		String logLabel;
		
		// An empty label falls back to "embeded_ad" as the event tag, and an empty openTag falls
		// back to "open".
		logLabel = AppHelpers.isEmpty(label) ? "embeded_ad" : label;

		openTag = AppHelpers.isEmpty(openTag) ? "open" : openTag;

		// jsonObject is {"log_extra": logExtra} when logExtra is non-empty, and null otherwise or
		// if put fails. This same object rides on every event logged below.
		try {
			if (!AppHelpers.isEmpty(logExtra)) {
				jsonObject = new JSONObject();
				jsonObject.put("log_extra", logExtra);
			}
		} catch (Exception e) {
			jsonObject = null;
		}

		// The click event is logged unconditionally, before any branch is chosen.
		EventLogger.onEvent(context, logLabel, "click", adId, 0, jsonObject);

		// A true result means the delegate opened the app. With no delegate AdManager returns
		// false, so control falls through to the download or web branch.
		if (AdManager.getInstance().tryLaunchApp(context, openUrl, appPackageName)) {
			EventLogger.onEvent(context, logLabel, openTag, adId, 0, jsonObject);
		} else if (!AppHelpers.isEmpty(downloadUrl)) {
			// Downloads directly when there is no OK title, or when both title and description are
			// empty; otherwise the user confirms in a dialog first. Example: actionOkTitle
			// "Install" with an empty actionTitle and actionDesc downloads directly. Adding
			// actionDesc "Get it" shows the dialog instead.
			if (AppHelpers.isEmpty(actionOkTitle) || (AppHelpers.isEmpty(actionTitle) && AppHelpers.isEmpty(actionDesc))) {
				// The download payload has the shape {"label": logLabel, "ext_json": {"url":
				// downloadUrl, "ad_id": adId}}. DownloadClickCallback builds the same shape.
				final JSONObject wrapper = new JSONObject();
				final JSONObject extJson = new JSONObject();
				try {
					extJson.put("url", downloadUrl);
					extJson.put("ad_id", adId);
					wrapper.put("label", logLabel);
					wrapper.put("ext_json", extJson);
				} catch (JSONException e) {
					// ignore
				}

				// On API level 23 (M) and above, the storage permission is requested first and the
				// download is enqueued only in onGranted. Only an Activity context can run the
				// request.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (context instanceof Activity) {
						PermissionsManager.getInstance().requestPermissions((Activity)context, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionsResultAction() {
							@Override
							public void onGranted() {
								AdManager.getInstance().enqueueDownload(downloadUrl, appName, context, true, true, true, false, wrapper);
							}

							@Override
							public void onDenied() {
								// ignore
							}
						});
					}
				} else {
					AdManager.getInstance().enqueueDownload(downloadUrl, appName, context, true, true, true, false, wrapper);
				}
				// Logged immediately, before the permission result arrives, so the event does not
				// show whether the download was actually enqueued.
				EventLogger.onEvent(context, logLabel, downloadTag, adId, 0, jsonObject);
			} else {
				final String _appName = appName;
				final String _downloadUrl = downloadUrl;
				final long _adId = adId;
				final String _logLabel = logLabel;
				final Context _context = context;
				final String _downloadTag = downloadTag;
				final JSONObject _jsonObject = jsonObject;
				// logLabel is passed as both the callback's payload label and its event label.
				showDownloadDialog(context, actionDesc, actionTitle, actionOkTitle, new DownloadClickCallback(_downloadUrl, _adId, _logLabel, _context, _appName, _logLabel, _downloadTag, _jsonObject));
			}
		} else if (!AppHelpers.isEmpty(webUrl)) {
			// logLabel goes into the ClickAction slot for the package name. The follow-up "click"
			// event that execute logs therefore uses logLabel as its tag.
			ClickAction action = new ClickAction(context, logLabel, "click", adId, logExtra);
			// Orientation 0 is passed, and the same value reaches the browser intent extra.
			openUrl(context, openUrl, webUrl, appName, 0, action);
		}
	}

	/**
	 * Does nothing for a null context. If the deep link is handled, the method returns early.
	 * Otherwise webUrl is opened, and in that branch action is dereferenced, so it must be
	 * non-null.
	 */
	public static void openUrl(Context context, String openUrl, String webUrl, String title, int orientation, ClickAction action) {

		if (context == null ) {
			return;
		}

		if (!AppHelpers.isEmpty(openUrl)) {
			handleThirdPartyScheme(openUrl, webUrl);
			// Returns only when an app accepted the deep link. Otherwise the web URL is tried,
			// after tryOpenAppUrl has already logged open_url_h5 or open_url_abnormal.
			if (tryOpenAppUrl(context, openUrl, action)) {
				return;
			}
		}

		if (!AppHelpers.isEmpty(webUrl) && !AppHelpers.isEmpty(webUrl)) {

			long adId = action.adId;
			String logExtra = action.logExtra;

			try {
				// URLs accepted by isHttpUrl open in the in-app BrowserActivity with the ad id,
				// log extra, title and orientation extras. Any other scheme goes to whichever app
				// handles ACTION_VIEW.
				if (ErrorCodeResolver.isHttpUrl(webUrl)) {
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("use_swipe", true);
					intent.putExtra("ad_id", adId);
					if (!AppHelpers.isEmpty(logExtra)) {
						intent.putExtra("bundle_download_app_log_extra", logExtra);
					}
					if (!AppHelpers.isEmpty(title)) {
						intent.putExtra("title", title);
					}
					intent.putExtra("orientation", orientation);
					intent.setData(Uri.parse(webUrl));
					context.startActivity(intent);
				} else {
					Uri uri = Uri.parse(webUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					if (!AppHelpers.isEmpty(logExtra)) {
						intent.putExtra("bundle_download_app_log_extra", logExtra);
					}

					context.startActivity(intent);
				}
				// Logging happens only after startActivity returns. An exception, such as having
				// no handler for the URI, skips the event and is only printed.
				action.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only if a handler exists for the deep link and the activity was started. With a
	 * null action it uses ad id 0 and an empty log extra, and it logs nothing.
	 */
	private static boolean tryOpenAppUrl(Context context, String openUrl, ClickAction action) {
		long adId = 0;
		String logExtra = "";
		if (action != null) {
			adId = action.adId;
			logExtra = action.logExtra;
		}
		boolean ret = false;
		try {
			if (!AppHelpers.isEmpty(openUrl)) {
				// Fill the back-url placeholder with the detail back-flow link
				if (openUrl.contains("__back_url__")) {
					UrlBuilder backFlowBuilder = new UrlBuilder(BackFlowConfig.detailBackFlowUrl);
					backFlowBuilder.addParam("adId", adId);
					backFlowBuilder.addParam("log_extra", logExtra);
					// The back-flow link is URL-encoded as UTF-8 so it can sit as a single value
					// inside openUrl. String.replace then substitutes every occurrence of the
					// placeholder.
					String backFlowUrl = URLEncoder.encode(backFlowBuilder.build(), "UTF-8");
					openUrl = openUrl.replace("__back_url__", backFlowUrl);
				}


				Uri u = Uri.parse(openUrl);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(u);
				// When nothing can resolve the intent, open_url_h5 is logged and false is
				// returned, which makes openUrl fall back to the web URL.
				if (AppUtils.isIntentAvailable(context, i)) {
					i.putExtra( "open_url", openUrl);
					if (!AppHelpers.isEmpty(logExtra)) {
						i.putExtra("bundle_download_app_log_extra", logExtra);
					}
					context.startActivity(i);

					if (action != null) {
						action.execute();
						// execute logs the action's own event first, then open_url_app is logged,
						// so a successful deep link produces two events.
						logAdEvent(action.context, action.appPackageName, "open_url_app", action.adId, action.logExtra, action.orientation);
					}
					ret = true;
				} else {
					if (action != null) {
						action.execute();
						logAdEvent(action.context, action.appPackageName, "open_url_h5", action.adId, action.logExtra, action.orientation);
					}
				}
			}

		} catch (Exception e) {
			// Any exception, from encoding or from startActivity, lands here; ret stays false and
			// open_url_abnormal is logged.
			if (action != null) {
				logAdEvent(action.context, action.appPackageName, "open_url_abnormal", action.adId, action.logExtra, action.orientation);
			}
		}
		return ret;
	}

	// Checks JD and Taobao SDK schemes; the back-flow checks have no effect on the result.
	private static boolean handleThirdPartyScheme(String openUrl, String webUrl) {
		boolean nv = false;
		if (!AppHelpers.isEmpty(openUrl)) {
			// nv is set only for these two SDK schemes, and only then is webUrl parsed for a host.
			if (openUrl.startsWith("jdsdk://") || openUrl.startsWith("taobaosdk://")) {
				nv = true;
			}
		}
		if(nv){
			try {
				Uri webUri = Uri.parse(webUrl);
				String host = webUri.getHost();
				if (!AppHelpers.isEmpty(host)) {
					BackFlowConfig.isBackFlowFeedEnabled();
					BackFlowConfig.isBackFlowDetailEnabled();
				}
			} catch (Exception e) {
				e.toString();
			}
		}
		return false;
	}

	/**
	 * Does nothing for a null context. An empty appPackage becomes the tag "embeded_ad" and an
	 * empty action becomes "click". The log extra is wrapped as {"log_extra": logExtra} before
	 * going to AdEventLogger along with the orientation.
	 */
	static void logAdEvent (Context context, String appPackage, String action, long adId, String logExtra, int orientation) {

		if (context == null ) {
			return;
		}

		String tag = "embeded_ad";

		tag = AppHelpers.isEmpty(appPackage) ? tag : appPackage;
		action = AppHelpers.isEmpty(action) ? "click" : action;

		JSONObject logJson = null;
		try {
			if (!AppHelpers.isEmpty(logExtra)) {
				logJson = new JSONObject();
				logJson.put("log_extra", logExtra);
			}
		} catch (Exception e) {
			logJson = null;
		}

		AdEventLogger.logEvent(context, tag, action, adId, 0, logJson, orientation);
	}

	/**
	 * Returns true for any non-null context, whether or not something was opened; only a null
	 * context gives false.
	 */
	public final boolean openOrDownload(final Context context) {
		boolean handled = false;

		if (context != null) {
			handled = true;

			// Web ads open webUrl directly in BrowserActivity with no isHttpUrl check, and any
			// failure is swallowed.
			if ("web".equals(adType)) {
				try {
					if (!AppHelpers.isEmpty(webUrl)) {
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.setData(Uri.parse(webUrl));
						context.startActivity(intent);
					}
				} catch (Exception e) {
					// ignore
				}
			} else {
				AlertDialogBuilder b = DialogFactory.createDialogBuilder(context);
				b.setMessage(String.format(context.getString(R.string.adsapp_tip_app), appName));

				// Becomes true when a web or download button is added. If neither URL is present,
				// no dialog is shown and openUrl is opened directly instead.
				boolean hasOption = false;
				if (!AppHelpers.isEmpty(webUrl)) {
					hasOption = true;
					b.setNeutralButton(R.string.adsapp_button_web, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (ErrorCodeResolver.isHttpUrl(webUrl)) {
									Intent intent = new Intent(context, BrowserActivity.class);
									intent.setData(Uri.parse(webUrl));
									context.startActivity(intent);
								} else {
									Uri uri = Uri.parse(webUrl);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									context.startActivity(intent);
								}
							} catch (Exception e) {
								// ignore
							}

							// Each dialog event is logged only for a positive ad id, so ads parsed
							// without an "id" (optLong gives 0) log nothing here.
							if (adId > 0L) {
								EventLogger.onEvent(context, "notify", "tips_alert_preview", adId, 0L);
							}
						}
					});
				}
				if (!AppHelpers.isEmpty(downloadUrl)) {
					hasOption = true;
					b.setPositiveButton(R.string.adsapp_button_download, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Here extJson is the outer object and wrapper the inner one, giving
							// the same {"label", "ext_json": {"url", "ad_id"}} shape as elsewhere,
							// with the fixed label "embeded_ad".
							final JSONObject extJson = new JSONObject();
							final JSONObject wrapper = new JSONObject();
							try {
								wrapper.put("url", downloadUrl);
								wrapper.put("ad_id", adId);
								extJson.put("label", "embeded_ad");
								extJson.put("ext_json", wrapper);
							} catch (JSONException e) {
								// ignore
							}

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (context instanceof Activity) {
									PermissionsManager.getInstance().requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
										@Override
										public void onGranted() {
											AdManager.getInstance().enqueueDownload(downloadUrl, appName, context, true, true, true, false, extJson);
										}

										@Override
										public void onDenied() {
											// ignore
										}
									});
								}
							} else {
								AdManager.getInstance().enqueueDownload(downloadUrl, appName, context, true, true, true, false, extJson);
							}

							if (adId > 0L) {
								EventLogger.onEvent(context, "notify", "tips_alert_install", adId, 0);
							}
						}
					});
				}

				// The cancel button is added only alongside at least one real option, so the
				// dialog never consists of cancel alone.
				if (hasOption) {
					b.setNegativeButton(R.string.adsapp_button_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (adId > 0L) {
								EventLogger.onEvent(context, "notify", "tips_alert_cancel", adId, 0);
							}
						}
					});
					b.show();
				} else {

					// Fallback with no web or download URL: openUrl is routed the same way, to
					// BrowserActivity when isHttpUrl accepts it and otherwise to ACTION_VIEW.
					try {
						if (!AppHelpers.isEmpty(openUrl)) {
							if (ErrorCodeResolver.isHttpUrl(openUrl)) {
								Intent intent = new Intent(context, BrowserActivity.class);
								intent.setData(Uri.parse(openUrl));
								context.startActivity(intent);
							} else {
								Uri uri = Uri.parse(openUrl);
								context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
							}
						}
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}

		return handled;
	}

	/**
	 * Reports the three ways the download dialog can end: the OK button, the cancel button, or the
	 * dialog being cancelled without a button.
	 */
	public interface ClickCallback {
		void onConfirm();
		void onCancel2();
		void onDismiss();
	}

	/**
	 * Uses actionDesc as the message when it is non-empty. Otherwise it formats
	 * adsappitem_download_info with actionTitle, defaulting to adsappitem_download_this_app, and
	 * actionOkTitle. Example: empty desc and title with OK title "Install" gives
	 * format(download_info, <this-app text>, "Install").
	 */
	public static void showDownloadDialog (Context context, String actionDesc, String actionTitle, String actionOkTitle, final ClickCallback downloadCallback) {
		String title = actionDesc;
		if (AppHelpers.isEmpty(title)) {
			if (AppHelpers.isEmpty(actionTitle)) {
				actionTitle = context.getString(R.string.adsappitem_download_this_app);
			}
			title = String.format(context.getString(R.string.adsappitem_download_info), actionTitle, actionOkTitle);
		}
		AlertDialogBuilder builder = DialogFactory.createDialogBuilder(context);
		builder.setMessage(title)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadCallback.onConfirm();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadCallback.onDismiss();
					}
				});
		builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadCallback.onCancel2();
					}
				});
		builder.show();
	}
	/**
	 * Bundles the data for one follow-up event. execute logs it through logAdEvent only when
	 * actionType is non-empty and may be called more than once.
	 */
	public static final class ClickAction {
		public String appPackageName;
		public Context context;
		public long adId;
		public String logExtra;
		/**
		 * Stays 0 unless the six-argument constructor is used.
		 */
		public int orientation = 0;
		private String actionType;
		public ClickAction (Context context, String appPackage, String action, long adId, String logExtra) {
			this.appPackageName = appPackage;
			this.context = context;
			this.adId = adId;
			this.logExtra = logExtra;
			this.actionType = action;
		}
		public ClickAction (Context context, String appPackage, String action, long adId, String logExtra, int orientation) {
			this.appPackageName = appPackage;
			this.context = context;
			this.adId = adId;
			this.logExtra = logExtra;
			this.actionType = action;
			this.orientation = orientation;
		}
		public final void execute() {
			if (!AppHelpers.isEmpty(actionType)) {
				logAdEvent(context, appPackageName, actionType, adId, logExtra, orientation);
			}
		}
	}
}
