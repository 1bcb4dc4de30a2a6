/*
 * Reorders a video's main and backup URLs by scores held in one shared cache item, and keeps that
 * cache refreshed by speed tests. The single instance, built on the first inst() call, creates the
 * cache item and posts a main-looper message that runs startTachometerCdnList. That method starts
 * an SSCdnTachometerTask when the cache was never tested, when isLossEfficacy is true, or when the
 * Wi-Fi SSID changed. The task fills the cache item in the background and calls back
 * onTachometerFinish. scoreVideoInfoUrls and getIpUrl read the cache, and when isLossEfficacy is
 * true they post the test message again instead of scoring.
 */
package com.ss.android.article.base.feature.video.cdn.cdn;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.cdn.cdnOptimize.ISSCdnTachometerCallback;
import com.ss.android.article.base.feature.video.cdn.cdnOptimize.SSCdnTachometerTask;
import com.ss.android.article.base.feature.video.cdn.data.SSCdnCacheItem;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.ttvideoengine.model.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SSCdnIpConnect implements ISSCdnTachometerCallback{
	
	//CDN tachometer
	private final static String TAG = "CdnTachometer";
	
	/**
	 * Created lazily by inst() and then shared by all callers.
	 */
	private static SSCdnIpConnect instance = null;
	
    private Context applicationContext = null;
    /**
     * Filled by the tachometer task, which keeps its own reference to it; resetCacheItem replaces
     * the whole object rather than clearing it.
     */
    private SSCdnCacheItem cacheItem = null;
	
    /**
     * Used as the absolute uptimeMillis target of sendEmptyMessageAtTime, not as a delay.
     */
    private static final int CDN_URL_TEST_START_TIME	= 10000;
    private static final int CDN_URL_TEST_START			= 10001;
    
	private SSCdnIpConnect () {
		init();
	}
	
	/**
	 * Double-checked locking, so only the first caller that gets the lock runs the constructor and
	 * init().
	 */
	public static SSCdnIpConnect inst() {
		if (instance==null) {
			synchronized(SSCdnIpConnect.class) {
				if (instance==null) {
					instance = new SSCdnIpConnect(); 
				}
			}
		}
		return instance;
	}
	
	/**
	 * The handler is a field initializer, so it already exists when the constructor calls this;
	 * the cache is reset first, so the posted test never finds a null cache item.
	 */
	public void init(){
		resetCacheItem();
		applicationContext = NewMediaApplication.getInstance().getApplicationContext();
		handler.sendEmptyMessageAtTime(CDN_URL_TEST_START, CDN_URL_TEST_START_TIME);
	}
	
	/**
	 * Sorts the present URLs by ascending score from cacheItem and writes them back in that order.
	 * Nothing changes when the setting is off, videoInfo is null, the network is down or the cache
	 * can't score. URLs count only as a leading run: an empty backupUrl1 means backupUrl2 and
	 * backupUrl3 are ignored, and a lone mainUrl is left as it is. Example: main scores 3 and
	 * backup1 scores 1, so backup1 becomes mainUrl.
	 */
	public void scoreVideoInfoUrls(VideoInfo videoInfo){
		if (AppData.getInstance3().getAbSettings().isOpenVideoIpEnable()) {
			if (videoInfo==null) {
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
				return;
			}
			if (cacheItem==null || !cacheItem.canSocreUrls()) {
				return;
			}
			
			// A cache for which isLossEfficacy is true is not used for scoring; it only schedules
			// a fresh test and leaves videoInfo unchanged.
			if (cacheItem.isLossEfficacy()) {
				reSetTachometerCdnList();
			} else {
				int rank;
				ArrayList<SortItem> sorts = new ArrayList<SortItem>();
				if (!TextUtils.isEmpty(videoInfo.mainUrl)) {
					rank = cacheItem.scoreUrl(videoInfo.mainUrl);
					sorts.add(new SortItem(videoInfo.mainUrl, rank));
					if (!TextUtils.isEmpty(videoInfo.backupUrl1)) {
						rank = cacheItem.scoreUrl(videoInfo.backupUrl1);
						sorts.add(new SortItem(videoInfo.backupUrl1, rank));
						if (!TextUtils.isEmpty(videoInfo.backupUrl2)) {
							rank = cacheItem.scoreUrl(videoInfo.backupUrl2);
							sorts.add(new SortItem(videoInfo.backupUrl2, rank));
							if (!TextUtils.isEmpty(videoInfo.backupUrl3)) {
								rank = cacheItem.scoreUrl(videoInfo.backupUrl3);
								sorts.add(new SortItem(videoInfo.backupUrl3, rank));
								
								sortList(sorts);
								videoInfo.mainUrl = sorts.get(0).url;
								videoInfo.backupUrl1 = sorts.get(1).url;
								videoInfo.backupUrl2 = sorts.get(2).url;
								videoInfo.backupUrl3 = sorts.get(3).url;
							} else {
								
								sortList(sorts);
								videoInfo.mainUrl = sorts.get(0).url;
								videoInfo.backupUrl1 = sorts.get(1).url;
								videoInfo.backupUrl2 = sorts.get(2).url;
							}
						} else {
							sortList(sorts);
							videoInfo.mainUrl = sorts.get(0).url;
							videoInfo.backupUrl1 = sorts.get(1).url;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sorts in place by ascending rank; Collections.sort is stable, so URLs with equal ranks keep
	 * their main-then-backup order. Lists of zero or one item are left alone.
	 */
	private void sortList(ArrayList<SortItem> list) {
		if (list!=null && list.size()>1) {
			Collections.sort(list,new Comparator<SortItem>() {
				@Override
				public int compare(SortItem lhs, SortItem rhs) {
					// Orders the items by ascending rank.
					return (lhs.rank > rhs.rank) ? 1 : ((lhs.rank < rhs.rank) ? -1 : 0);
				}
			});
		}
	}
	
	/**
	 * Yields null when the cache can't score or isLossEfficacy is true (the latter also schedules
	 * a test), otherwise an empty string; originalUrl is not read.
	 */
	public String getIpUrl(String originalUrl){
		String cdnUrl = null;
		
		if (cacheItem==null || !cacheItem.canSocreUrls()) {
			return cdnUrl;
		}
		
		if (cacheItem.isLossEfficacy()) {
			reSetTachometerCdnList();
		} else {
			cdnUrl = "";
		}
		return cdnUrl;
	}
	
	/**
	 * Bound to the main looper, so tests are started from the main thread, and onTachometerFinish
	 * also runs there through onPostExecute.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case CDN_URL_TEST_START:
				SSCdnIpConnect.inst().startTachometerCdnList();
				break;
			}
		}
	};
	
	static class SortItem {
		public String url;
		public int rank;
		public SortItem (String url, int rank) {
			this.url = url;
			this.rank = rank;
		}
	}
	
	/**
	 * The hasMessages check keeps at most one test message pending, however often this is called.
	 */
	private void reSetTachometerCdnList() {
		if (!handler.hasMessages(CDN_URL_TEST_START)) {
			handler.sendEmptyMessageAtTime(CDN_URL_TEST_START, CDN_URL_TEST_START_TIME);
		}
	}
	
	/**
	 * isTachometering allows only one running test. A changed SSID replaces the cache item and
	 * forces a test. Otherwise a test runs only when none has run yet (lastTachometerTime is 0) or
	 * isLossEfficacy is true. While offline no test starts, but a reset done here still stands.
	 */
	public void startTachometerCdnList() {
		if (cacheItem!=null) {
			if (cacheItem.isTachometering) {
				return;
			}
			long now_time = System.currentTimeMillis();
			String net_identifier = getNetIdentifier(applicationContext);
			boolean resetCdnList = false;
			// Both identifiers must be non-null, so a switch from Wi-Fi to a network with no SSID
			// keeps the current cache.
			if (cacheItem.identifier!=null && net_identifier!=null && !cacheItem.identifier.equals(net_identifier)) {
				resetCacheItem();
				resetCdnList = true;
			}
			if (NetworkUtils.isNetworkAvailable(applicationContext)) {
				if (resetCdnList || cacheItem.lastTachometerTime==0 || cacheItem.isLossEfficacy()) {
					// The time, SSID and busy flag are set before execute(), so a second call
					// before onTachometerFinish returns early.
					cacheItem.lastTachometerTime = now_time;
					cacheItem.identifier = net_identifier;
					cacheItem.isTachometering = true;
					SSCdnTachometerTask task = new SSCdnTachometerTask(this, cacheItem);
					task.execute();
				}
			}
		}
	}
	
	public void resetCacheItem() {
		cacheItem = new SSCdnCacheItem();
		cacheItem.extractFields(null);
	}

	@Override
	public void onTachometerFinish(boolean success) {
		// Clearing the flag lets the next startTachometerCdnList call begin another test.
		if (cacheItem!=null) {
			cacheItem.isTachometering = false;
			cacheItem.isSuccess = success;
		}
	}
	
	/**
	 * Returns the Wi-Fi SSID as the network identity, or null when offline, when Wi-Fi is disabled
	 * or on failure.
	 */
	private static String getNetIdentifier(Context context) {
		String identifier = null;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return identifier;
		}
		try {
			WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (!wifiMgr.isWifiEnabled()) {
				return identifier;
			}
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			identifier = wifiInfo.getSSID();
		} catch(Exception e) {
		} catch(Error e) {
		}
		return identifier;
	}
}
