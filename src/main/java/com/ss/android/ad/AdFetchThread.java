/*
 * Runs one background fetch of the splash ad configuration for SplashAdManager and hands the
 * outcome back through the manager's main-thread handler. The request URL carries carrier, screen
 * size, banner height, display and network details as query parameters. The POST body carries the
 * show-history logs, preloaded ids and previous fetch time read from the ss_splash_ad preferences.
 * Those logs and ids are removed from preferences and from the manager's in-memory copies before
 * the post. On success the raw JSON sections are stored back under SplashAdManager.LOCK and the
 * parsed AdBundle is sent as message 10, then 103 and 104; otherwise message 11 carries an error
 * code in arg1.
 */
package com.ss.android.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.http.legacy.HttpParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdFetchThread
extends CancelableThread {
    /**
     * Owner whose context, handler, preloadIds and historyMap this thread reads and clears; set
     * once in the constructor and copied to a local in run().
     */
    private SplashAdManager manager;
    /**
     * Banner height in pixels, sent as bh only when positive; SplashAdManager.init passes
     * getSplashHeight().
     */
    private int bannerHeight;

    /**
     * Name and priority go to CancelableThread; nothing runs until start() is called, as
     * SplashAdManager.init does.
     */
    public AdFetchThread(SplashAdManager manager, String name, IRequest.Priority priority, int bannerHeight) {
        super(name, priority);
        this.manager = manager;
        this.bannerHeight = bannerHeight;
    }

    /**
     * A successful response sends message 10 with the bundle, then 103 and 104, and returns; an
     * empty body, a rejected response or any Throwable falls through to message 11. The manager's
     * requesting flag stays true until handleMsg sees 10 or 11.
     */
    @Override
    public final void run() {
    	SplashAdManager manager = this.manager;
    	int bannerHeight = this.bannerHeight;

        // Set on both failure paths before the message 11 at the end; the success path returns
        // before reading it.
        int errMsg;
        try {
            // The dummy _unused=0 parameter opens the query string, so each later parameter can be
            // appended with a leading &.
            StringBuilder builder = new StringBuilder(UrlUtils.buildSecureUrl("/service/14/app_ad/"));
            builder.append("?_unused=0");
            // Carrier lookups are best effort: any exception, such as a missing telephony service,
            // leaves both parameters out and the fetch goes on.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) manager.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = telephonyManager.getNetworkOperatorName();
                if (!AppHelpers.isEmpty(carrierName)) {
                    builder.append("&carrier=").append(Uri.encode(carrierName));
                }

                // getNetworkOperator gives the MCC+MNC digit string of the registered network,
                // sent URL-encoded as mcc_mnc.
                String carrierId = telephonyManager.getNetworkOperator();
                if (!AppHelpers.isEmpty(carrierId)) {
                    builder.append("&mcc_mnc=").append(Uri.encode(carrierId));
                }
            } catch (Exception ex) { }
            
            try {
                // Display values are best effort as well; a failure partway keeps the parameters
                // already appended.
                DisplayMetrics dm = manager.appContext.getResources().getDisplayMetrics();
            	builder.append("&ad_area=").append(dm.widthPixels);
                // ad_area is width by usable height: a 1080x1920 screen with a 63 px status bar
                // sends ad_area=1080x1857.
                int areaHeight = dm.heightPixels - DimensUtils.getStatusBarHeight(manager.appContext);
                builder.append("x").append(areaHeight);
            			
                if (bannerHeight > 0) {
                    builder.append("&bh=").append(bannerHeight);
                }

                // display_density is filled from the raw pixel width and height, e.g. 1080x1920,
                // while the density factor follows separately as density.
                builder.append("&display_density=").append(dm.widthPixels);
                builder.append("x").append(dm.heightPixels);
                builder.append("&display_dpi=").append(dm.densityDpi);
                builder.append("&density=").append(dm.density);
            } catch (Exception ex) {
                new StringBuilder("can not get display metrics: ").append(ex);
            }

            // append network type
            String network = NetworkUtils.getNetworkAccessType(manager.appContext);
            // access is appended only when a network access type string comes back.
            if (!AppHelpers.isEmpty(network)) {
                builder.append("&access=").append(network);
            }

            String url = builder.toString();
            ArrayList<HttpParam> list = new ArrayList<HttpParam>();

            // get statics first if not empty
            SharedPreferences preferences = manager.appContext.getSharedPreferences("ss_splash_ad", 0);
            SharedPreferences.Editor editor = preferences.edit();
            // last_logs and preload_ids hold JSON arrays written by SplashAdManager.saveCache;
            // fetch_time is written only after a successful fetch below.
            String lastLogs = preferences.getString("last_logs", "");
            String preloadIds = preferences.getString("preload_ids", "");
            long fetchTime = preferences.getLong("fetch_time", 0L);

            // Each POST field is sent only when present: empty strings and a fetch_time of 0,
            // meaning no stored successful fetch, are skipped.
            if (!AppHelpers.isEmpty(lastLogs)) {
                list.add(new HttpParam("last_log_list", lastLogs));
            }
            if (!AppHelpers.isEmpty(preloadIds)) {
                list.add(new HttpParam("preload_list", preloadIds));
            }
            if (fetchTime > 0L) {
                list.add(new HttpParam("fetch_time", String.valueOf(fetchTime)));
            }

            // The reported logs and ids are removed before the request, so each batch is sent once
            // even if the request then fails; fetch_time is kept and replaced only on success.
            editor.remove("last_logs");
            editor.remove("preload_ids");
            EditorCompat.apply(editor);
            
            // The in-memory copies are cleared too; otherwise the next saveCache would write the
            // reported counts and ids back and they would be sent again.
            if (manager.historyMap != null) {
                manager.historyMap.clear();
            }

            if (manager.preloadIds != null) {
                manager.preloadIds.clear();
            }

            // Blocking POST of the collected fields to the built URL; an empty body falls through
            // to error code 18.
            String content = NetworkUtils.executePost(-1, url, list);
            
            if (!AppHelpers.isEmpty(content)) {
                // Taken before parsing and used both as each SplashAd's loadTime and as the stored
                // fetch_time, so display windows count from the time the response arrived.
                long fetchInstant = System.currentTimeMillis();
                JSONObject obj = new JSONObject(content);
                // Only a response accepted by isApiSuccess is used; getJSONObject throws when data
                // is missing, which lands in the Throwable handler.
                if (CancelableThread.isApiSuccess(obj)) {
                    JSONObject json = obj.getJSONObject("data");

                    JSONArray splashAry = json.optJSONArray("splash");
                    JSONArray adAreaAry = json.optJSONArray("ad_area");
                    JSONObject bindApp = json.optJSONObject("app_bind");
                    JSONArray launcherAry = json.optJSONArray("launcher_ads");
                    
                    SplashAdManager.AdBundle bundle = new SplashAdManager.AdBundle();
                    
                    // Read as a raw number, 0 when absent, and stored unchanged as
                    // adsage_close_protect.
                    long adTimeout = json.optLong("show_adsage_close_button_delay");

                    // Each parse swallows its own errors, so a bad section leaves that part of the
                    // bundle empty; launcher_ads is stored below but not parsed.
                    bundle.parseSplashAds(splashAry, fetchInstant);
                    bundle.parseAreaAds(adAreaAry);
                    bundle.parseSettings(bindApp);
                    
                    // Save to preferences
                    try {
                        // An empty string means the section was absent: those keys keep their old
                        // values, except launcher_ads_str, which is reset to empty.
                        String s = "";
                        String adArea = "";
                        String app = "";
                        String launcher = "";
                        if (splashAry != null) {
                            s = splashAry.toString();
                        }
                        if (adAreaAry != null) {
                            adArea = adAreaAry.toString();
                        }
                        if (bindApp != null) {
                            app = bindApp.toString();
                        }
                        if (launcherAry != null) {
                            launcher = launcherAry.toString();
                        }

                        // SplashAdManager.loadFromPrefs holds LOCK while reading these keys, so
                        // its read and this write do not interleave.
                        synchronized (SplashAdManager.LOCK) {
                            try {
                                SharedPreferences.Editor editor2 = manager.appContext.getSharedPreferences("ss_splash_ad", 0).edit();
                                if (!TextUtils.isEmpty(s)) {
                                    editor2.putString("splash_str", s);
                                }
                                if (!TextUtils.isEmpty(adArea)) {
                                    editor2.putString("ad_area_str", adArea);
                                }
                                if (!TextUtils.isEmpty(app)) {
                                    editor2.putString("bind_app_str", app);
                                }
                                if (!TextUtils.isEmpty(launcher)) {
                                    editor2.putString("launcher_ads_str", launcher);
                                } else {
                                    editor2.putString("launcher_ads_str", "");
                                }
                                // fetch_time is replaced only here, after a successful response,
                                // and is sent with the next fetch.
                                editor2.putLong("fetch_time", fetchInstant);
                                editor2.putLong("adsage_close_protect", adTimeout);
                                EditorCompat.apply(editor2);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    
                    // Message 10 carries the bundle to handleMsg on the main looper, which starts
                    // preloading and swaps it in; 103 and 104 carry no data and fall to
                    // handleMsg's default case.
                    Message msg = manager.handler.obtainMessage(10);
                    msg.obj = bundle;
                    manager.handler.sendMessage(msg);
                    manager.handler.sendEmptyMessage(103);
                    manager.handler.sendEmptyMessage(104);

                    // Returning here skips the failure message 11 below.
                    return;
                }
            }
                
            // Error code sent for an empty body or a response rejected by isApiSuccess.
            errMsg = 18;
        } catch (Throwable th) {
            // For a thrown failure, whether network, JSON or runtime, the error code comes from
            // AdManager.handleException.
            errMsg = AdManager.getInstance().handleException(manager.appContext, th);
            new StringBuilder("get ad error:").append(th);
        }

        // Failure result: handleMsg clears requesting on message 11, so a later init can start a
        // new fetch.
        Message msg = manager.handler.obtainMessage(11);
        msg.arg1 = errMsg;
        manager.handler.sendMessage(msg);
    }
}
