/*
 * Keeps a list of pull-to-refresh ads and decides which one to show for a channel. The list is
 * restored from SharedPreferences when the singleton is built, and it is refreshed by a background
 * thread that posts the server's list to a main-looper handler. On each new list, handleMsg swaps
 * mAdList and downloads its images. getAd picks an ad only when its image is already cached;
 * showAd puts that image into an ImageView, and the static report methods log events and send
 * tracking URLs. sLock pairs the saved ad string with its fetch time, and lastFetchTime is written
 * by the fetch thread and read by fetchAds.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.category.manager.CategoryManager;
import com.ss.android.article.base.feature.model.CategoryItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.click.AdModel;
import com.ss.android.image.ImageManager;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PullRefreshAdManager implements WeakHandler.MessageCallback, CategoryManager.CategoryListener {
    /**
     * Message code used to hand a freshly parsed AdList from the fetch thread to handleMsg on the
     * main thread.
     */
    private static final int MSG_DOWNLOAD = 10;
    /**
     * Guards the read and the write of the two preference keys, so the saved ad string and its
     * fetch time are handled together by the constructor and the fetch thread.
     */
    static final Object sLock = new Object();
    private static PullRefreshAdManager sInstance = null;
    Context mContext;
    /**
     * Bound to the main looper, so handleMsg and the mAdList swap it makes run there, not on the
     * fetch thread.
     */
    final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    final SharedPreferences mPrefs;
    /**
     * Milliseconds of the last successful fetch, restored from prefs; fetchAds compares it with
     * the expire interval.
     */
    long lastFetchTime = 0;
    private AppData mAppConfig;
    private boolean mLoading = false;
    /**
     * Starts empty so getAd can iterate before any data arrives; it is replaced as a whole, never
     * edited in place.
     */
    private AdList mAdList = new AdList();

    private PullRefreshAdManager(Context context) {
        // The application context is kept, since this singleton lives beyond any single activity.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("ss_refresh_ad", Context.MODE_PRIVATE);
        mAppConfig = AppData.inst();
        // When ads are disabled the instance keeps an empty list and lastFetchTime 0, and nothing
        // is read from prefs.
        if (mAppConfig.refreshAdDisabled || mLoading) {
            return;
        }
        mLoading = true;

        String adDataStr;
        synchronized (sLock) {
            adDataStr = mPrefs.getString("pull_refresh_ad_str", "");
            lastFetchTime = mPrefs.getLong("last_fetch_time", 0);
        }

        // Cached ads are usable at once, but getAd still rejects each one until cacheImages has
        // its image on disk.
        if (!AppHelpers.isEmpty(adDataStr)) {
            AdList adList = parseAds(adDataStr);
            if (adList != null) {
                mAdList = adList;
                cacheImages(mAdList);
            }
        }
    }

    /**
     * Synchronized so only one instance is ever built; the context matters only on the first call.
     */
    public static synchronized PullRefreshAdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PullRefreshAdManager(context);
        }
        return sInstance;
    }

    /**
     * Returns null only for an empty string; malformed JSON gives a list holding whatever items
     * were parsed before the error, possibly none.
     */
    private static AdList parseAds(String adDataStr) {
        AdList adList = new AdList();
        if (AppHelpers.isEmpty(adDataStr)) {
            adList = null;
        } else {
            try {
                adList.parseFromJson(new JSONArray(adDataStr));
            } catch (Exception ignored) {
            }
        }
        return adList;
    }

    /**
     * Gated on the disabled flag, on network availability and on the time since the last
     * successful fetch, in that order.
     */
    public final void fetchAds(boolean force) {
        if (mAppConfig.refreshAdDisabled) {
            return;
        }
        // if network is unavailable, then return
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }

        // a forced fetch ignores the expire interval
        long afterMillis = 0;
        if (!force) {
            long expireSecs = mAppConfig.refreshAdExpireSec;
            // For example, refreshAdExpireSec 1800 gives 1,800,000 ms, while any value of 600 or
            // less falls back to 12 hours, 43,200,000 ms.
            afterMillis = expireSecs > 10 * 60 ? expireSecs * 1000 : 12 * 3600 * 1000L;
        }

        // A forced fetch still requires the clock to have moved past lastFetchTime, because
        // afterMillis is 0 and the test is inclusive.
        if (System.currentTimeMillis() - lastFetchTime <= afterMillis) {
            return;
        }

        // fetch in background thread
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    String url = ApiUrls.RefreshAdUrl;
                    String responseStr;
                    List<HttpParam> params = new ArrayList<>();

                    // The subscribed category keys are the only request parameter; if they
                    // serialize to an empty string, the thread returns without sending anything.
                    CategoryManager categoryManager = CategoryManager.getInstance(mContext);
                    Map<String, CategoryItem> categories = categoryManager.categories;
                    if (categories.isEmpty()) {
                        EventLogger.alogEvent(categoryManager.mContext, "category", "get_subscribe_empty");
                    }
                    String categoryListStr = CategoryManager.listToJsonString(categories.keySet());
                    if (!AppHelpers.isEmpty(categoryListStr)) {
                        params.add(new HttpParam("available_category", categoryListStr));
                    }

                    if (params.isEmpty()) {
                        return;
                    }

                    responseStr = NetworkUtils.doPost(-1, url, params);

                    if (AppHelpers.isEmpty(responseStr)) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(responseStr);
                    // lastFetchTime advances only after the API reports success, so a failed or
                    // empty response leaves the next fetchAds call free to retry.
                    if (!CancelableThread.isApiSuccess(jsonObject)) {
                        return;
                    }

                    lastFetchTime = System.currentTimeMillis();
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj == null) {
                        return;
                    }

                    // A missing ad_item array parses to an empty list, which still replaces
                    // mAdList below.
                    JSONArray adDataJson = dataObj.optJSONArray("ad_item");

                    AdList adList = new AdList();
                    adList.parseFromJson(adDataJson);
                    // Copied to a local before persisting, so prefs get the timestamp set just
                    // above.
                    long lastFetchTimeC = lastFetchTime;
                    try {
                        // An empty ad string is not written, so the previously saved ads stay in
                        // prefs while the fetch time is still updated.
                        String adDataStr = adDataJson != null ? adDataJson.toString() : "";
                        synchronized (sLock) {
                            try {
                                SharedPreferences.Editor editor = mPrefs.edit();
                                if (!TextUtils.isEmpty(adDataStr)) {
                                    editor.putString("pull_refresh_ad_str", adDataStr);
                                }
                                editor.putLong("last_fetch_time", lastFetchTimeC);
                                EditorCompat.apply(editor);
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // The parsed list goes to the main thread, so mAdList is only swapped there.
                    Message msg = mHandler.obtainMessage(MSG_DOWNLOAD);
                    msg.obj = adList;
                    mHandler.sendMessage(msg);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        new NamedThread(runnable, "pull_refresh_ad_manager", true).start();
    }

    @Override
    public final void onCategoriesChanged(boolean updateFromServer) {
        if (updateFromServer) {
            fetchAds(updateFromServer);
        }
    }

    @Override
    public final void handleMsg(Message msg) {

        switch (msg.what) {
            case MSG_DOWNLOAD:
                if (msg.obj instanceof AdList) {
                    AdList adList = (AdList) msg.obj;
                    if (adList != null) {
                        mAdList = adList;
                        cacheImages(mAdList);
                    }
                }
                break;
        }
    }

    /**
     * Walks top-level ads in list order and tries each ad's interval ads before the ad itself,
     * returning the first that passes isAdValid. Example: with A(A1, A2) then B, if A1 fails and
     * A2 passes, A2 is returned and B is never checked.
     */
    public final AdItem getAd(String channelName) {
        if (mAppConfig.refreshAdDisabled) {
            return null;
        }
        if (AppHelpers.isEmpty(channelName) || mAdList == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        AdItem result = null;
        // Read once so every candidate is compared against the same value; isAdValid receives it
        // as inDayMode.
        boolean isGuardPassed = AppData.isGuardPassed();

        try {
            for (AdItem item : mAdList.ads) {
                if (item == null) {
                    continue;
                }
                if (!item.intervalAds.isEmpty()) {
                    for (AdItem intervalAd : item.intervalAds) {
                        if (intervalAd != null && intervalAd.isValid()) {
                            if (isAdValid(intervalAd, now, isGuardPassed, channelName)) {
                                result = intervalAd;
                                break;
                            }
                        }
                    }
                }
                // fall back to the item itself when no interval ad matches
                if (result == null && isAdValid(item, now, isGuardPassed, channelName)) {
                    result = item;
                }

                if (result != null) {
                    break;
                }
            }
        } catch (Exception ugg) {
            // ignore it
        }

        return result;
    }

    /**
     * Cheap checks on mode, time window and channel come first; the disk lookup for the cached
     * image comes last.
     */
    private boolean isAdValid(final AdItem item, final long nowMillis, final boolean inDayMode, String channelName) {
        if (item == null) {
            return false;
        }
        if (AppHelpers.isEmpty(channelName)) {
            return false;
        }

        // day mode and time limit validation
        if (item.isDayMode != inDayMode) {
            return false;
        }
        // Times are in seconds and both ends are inclusive. For example, nowMillis 5,000,999 gives
        // 5,000, which passes when startTime ≤ 5000 ≤ endTime.
        if (nowMillis / 1000 > item.endTime || nowMillis / 1000 < item.startTime) {
            return false;
        }

        //channel validation
        if (!item.channels.isEmpty() && !item.channels.contains(channelName)) {
            return false;
        }

        // image cache validation
        ImageInfo imageInfo = item.imageInfo;
        if (imageInfo == null || AppHelpers.isEmpty(imageInfo.mKey)) {
            return false;
        }
        String imgKey = imageInfo.mKey;
        if (AppHelpers.isEmpty(imgKey)) {
            return false;
        }
        // Requiring a cached image means an ad is never offered before cacheImages has downloaded
        // it.
        ImageManager imageHelper = new ImageManager(mContext);

        return imageHelper.isImageCached(imgKey);
    }

    /**
     * Does nothing without network or storage; otherwise one background thread downloads the
     * images one after another, top-level ads first and then their interval ads.
     */
    private void cacheImages(AdList adList) {
        if (adList == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }
        try {

            final ImageManager imageHelper = new ImageManager(mContext);
            if (!ImageManager.isStorageAvailable()) {
                return;
            }
            final List<AdItem> ads = adList.ads;
            if (ads.isEmpty()) {
                return;
            }

            // work runs inside ImageCacheThread.run's catch, so any throwable ends the remaining
            // downloads silently.
            new ImageCacheThread() {

                @Override
                public final void work() {
                    for (final AdItem adItem : ads) {

                        if (adItem == null) {
                            continue;
                        }
                        cacheImage(imageHelper, adItem.imageInfo);

                        if (adItem.intervalAds.isEmpty()) {
                            continue;
                        }

                        for (AdItem intervalAd : adItem.intervalAds) {
                            if (intervalAd != null && intervalAd.isValid()) {
                                cacheImage(imageHelper, intervalAd.imageInfo);
                            }
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            // ignore cache images
        }
    }

    /**
     * Returns true when the image is already cached or a download succeeds. A download that
     * returns false, or throws with a retryable error code, is tried once more. A non-retryable
     * error returns false straight away, and a throw on the second try is caught below and returns
     * false.
     */
    final boolean cacheImage(ImageManager imageHelper, ImageInfo imageInfo) {
        if (imageInfo == null) {
            // no image needed to be cached
            return false;
        }

        try {
            String key = imageInfo.mKey;
            // Every path is derived from the image key, the same key isImageCached and showAd use
            // later.
            String imgPath = imageHelper.getImageDir(key);
            String tmpPath = imageHelper.getAlternateTempFilePath(key);
            String imgDir = ImageManager.getImageName(key);

            if (imageHelper.isImageCached(key)) {
                return true;
            }

            boolean success = false;
            try {
                success = AdManager.getInstance().downloadFiles(null,
                        -1, imageInfo.mUri, AdModel.parseUrls(imageInfo.mUrlList), imgPath, tmpPath, imgDir,
                        null, null);
            } catch (Throwable t) {
                success = false;
                int errCode = ErrorCodeResolver.resolve(mContext, t);
                boolean isRetryable = AdUrlHandler.isRetryable(errCode);
                if (!isRetryable) {
                    return false;
                }
            }
            if (!success) {
                success = AdManager.getInstance().downloadFiles(null,
                        -1, imageInfo.mUri, AdModel.parseUrls(imageInfo.mUrlList), imgPath, tmpPath, imgDir,
                        null, null);
                if (!success) {
                    return false;
                }
            }

            return true;
        } catch (Throwable t) {
            // ignore it
            return false;
        }
    }

    /**
     * Returns true only when the cached image was decoded and the view made visible; on every
     * other path the view is left GONE.
     */
    public final boolean showAd(Context activity, AdItem adItem, ImageView imageView) {
        if (mAppConfig.refreshAdDisabled || activity == null || adItem == null || imageView == null) {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            return false;
        }
        try {
            // Hidden first, so any failure below leaves no stale image showing.
            imageView.setVisibility(View.GONE);
            String imgKey = adItem.imageInfo == null ? null : adItem.imageInfo.mKey;
            if (AppHelpers.isEmpty(imgKey)) {
                return false;
            }
            ImageManager imageHelper = new ImageManager(activity);
            if (!ImageManager.isStorageAvailable()) {
                return false;
            }
            // Decodes the cached file scaled to fit 750 by 750, which keeps large ad images from
            // being loaded at full size.
            Bitmap bitmap = AppHelpers.decodeFileToSize(imageHelper.getImagePath(imgKey), 750, 750);
            if (bitmap == null) {
                return false;
            }

            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            return true;
        } catch (Exception e) {
            new StringBuilder("show AD FAIL exception: ").append(e);
        }
        return false;
    }

    /**
     * Logs a show event with the creative id as value, plus log_extra and chn_id when present,
     * then sends the item's shown tracking URLs. If building the params throws, the event is
     * logged with null params.
     */
    public static void reportShow(Context context, AdItem adItem, String channelId) {
        if (context == null || adItem == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (!AppHelpers.isEmpty(adItem.logExtra)) {
                params.put("log_extra", adItem.logExtra);
            }
            if (!AppHelpers.isEmpty(channelId)) {
                params.put("chn_id", channelId);
            }
        } catch (Exception e) {
            params = null;
        }
        EventLogger.alogEvent(context, "refresh_ad", "show", adItem.creativeId, 0L, params);
        AdUrlHandler.sendTrackUrls(adItem.shownTrackUrls, context);
    }

    /**
     * Same as reportShow but logs show_full and sends the fully shown tracking URLs.
     */
    public static void reportShowFull(Context context, AdItem adItem, String channelId) {
        if (context == null || adItem == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (!AppHelpers.isEmpty(adItem.logExtra)) {
                params.put("log_extra", adItem.logExtra);
            }
            if (!AppHelpers.isEmpty(channelId)) {
                params.put("chn_id", channelId);
            }
        } catch (Exception e) {
            params = null;
        }
        EventLogger.alogEvent(context, "refresh_ad", "show_full", adItem.creativeId, 0L, params);
        AdUrlHandler.sendTrackUrls(adItem.fullyShownTrackUrls, context);
    }

    /**
     * Adds pct only when it is positive, and sends no tracking URLs, unlike the two other reports.
     */
    public static void reportShowDone(Context context, AdItem adItem, String channelId, int showPercent) {
        if (context == null || adItem == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (!AppHelpers.isEmpty(adItem.logExtra)) {
                params.put("log_extra", adItem.logExtra);
            }
            if (!AppHelpers.isEmpty(channelId)) {
                params.put("chn_id", channelId);
            }
            if (showPercent > 0) {
                params.put("pct", showPercent);
            }
        } catch (Exception e) {
            params = null;
        }
        EventLogger.alogEvent(context, "refresh_ad", "show_done", adItem.creativeId, 0L, params);
    }


    /**
     * One ad parsed from JSON, with optional interval ads of the same type that getAd tries before
     * the ad itself.
     */
    public static final class AdItem {
        public final ArrayList<String> channels = new ArrayList<String>();
        public final List<AdItem> intervalAds = new ArrayList<>();
        public ImageInfo imageInfo;
        public String logExtra;
        public boolean isDayMode;
        public long startTime;
        public long endTime;
        public long creativeId;
        public List<String> shownTrackUrls = new ArrayList<>();
        public List<String> fullyShownTrackUrls = new ArrayList<>();

        public final boolean isValid() {
            // A missing creative_id reads as 0 and still passes, so only a negative id or a
            // missing image_info rejects an item.
            return creativeId >= 0 && imageInfo != null;
        }

        public final void parseFromJson(JSONObject jsonObject) {
            creativeId = jsonObject.optLong("creative_id");
            imageInfo = ImageInfo.fromJson(jsonObject.optJSONObject("image_info"), false);
            logExtra = jsonObject.optString("log_extra");
            // True when is_day_mode is 0 or absent, since optInt returns 0 for a missing key.
            isDayMode = jsonObject.optInt("is_day_mode") == 0;

            JSONArray channelJsonArray = jsonObject.optJSONArray("channel");
            if ((channelJsonArray != null) && (channelJsonArray.length() > 0)) {
                int size = channelJsonArray.length();
                for (int i = 0; i < size; i++) {
                    String str = channelJsonArray.optString(i);
                    // Empty strings are dropped so they never reach channel matching.
                    if ((str != null) && (!AppHelpers.isEmpty(str))) {
                        channels.add(str);
                    }
                }
            }

            jsonObject.optString("image_type");
            // Both times default to 0 when absent, and then isAdValid rejects the item at any
            // current time.
            startTime = jsonObject.optLong("start_time");
            endTime = jsonObject.optLong("end_time");

            JSONArray shownJsonArray = jsonObject.optJSONArray("shown_track_url");
            if ((shownJsonArray != null) && (shownJsonArray.length() > 0)) {
                int size = shownJsonArray.length();
                for (int i = 0; i < size; i++) {
                    String str = shownJsonArray.optString(i);
                    if ((str != null) && (!AppHelpers.isEmpty(str))) {
                        shownTrackUrls.add(str);
                    }
                }
            }

            JSONArray fullyShownJsonArray = jsonObject.optJSONArray("fully_shown_track_url");
            if ((fullyShownJsonArray != null) && (fullyShownJsonArray.length() > 0)) {
                int size = fullyShownJsonArray.length();
                for (int i = 0; i < size; i++) {
                    String str = fullyShownJsonArray.optString(i);
                    if ((str != null) && (!AppHelpers.isEmpty(str))) {
                        fullyShownTrackUrls.add(str);
                    }
                }
            }

            // Each interval ad is parsed by this same method, and invalid ones are dropped here,
            // so every stored interval ad passes isValid.
            JSONArray intervalAdsArray = jsonObject.optJSONArray("interval_ads");
            if ((intervalAdsArray != null) && (intervalAdsArray.length() > 0)) {
                int size = intervalAdsArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject intervalAdJsonObj = intervalAdsArray.optJSONObject(i);
                    if (intervalAdJsonObj != null) {
                        AdItem intervalAd = new AdItem();
                        intervalAd.parseFromJson(intervalAdJsonObj);
                        if (intervalAd.isValid()) {
                            this.intervalAds.add(intervalAd);
                        }
                    }
                }
            }
        }
    }

    /**
     * run wraps work so no throwable escapes the thread; subclasses override work to do their job.
     */
    static class ImageCacheThread extends Thread {

        @Override
        public final void run() {
            try {
                work();
            } catch (Throwable t) {
                // ignore it
            }
        }

        public void work() {
        }
    }

    /**
     * Holds only items that pass isValid; a parse error stops the loop and keeps the items added
     * before it.
     */
    public static final class AdList {
        public final List<AdItem> ads = new ArrayList<>();

        public AdList() {
        }

        public final void parseFromJson(JSONArray jsonArray) {
            if (jsonArray == null) {
                return;
            }
            try {
                int size = jsonArray.length();
                JSONObject singleAdJson;
                for (int i = 0; i < size; i++) {
                    singleAdJson = jsonArray.optJSONObject(i);
                    if (singleAdJson != null) {
                        AdItem aItem = new AdItem();
                        aItem.parseFromJson(singleAdJson);
                        if (aItem.isValid()) {
                            ads.add(aItem);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
