/*
 * Speed-tests every host in a cache item on a background thread. Each host's domain is resolved to
 * all of its addresses, and each address is probed through SSCdnTachometerUtil and ranked before
 * the host itself is ranked. On the main thread the caller is then notified through a weak
 * reference and, on success, the cache item's log is reported as a video_cdn event. The cache item
 * comes from the constructor; the execute parameters are ignored.
 */
package com.ss.android.article.base.feature.video.cdn.cdnOptimize;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.article.common.action.EventReporter;
import com.ss.android.article.base.feature.video.cdn.data.SSCdnCacheItem;
import com.ss.android.article.base.feature.video.cdn.data.SSCdnHostItem;
import com.ss.android.article.base.feature.video.cdn.data.SSCdnIpItem;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SSCdnTachometerTask extends AsyncTask<SSCdnCacheItem, Integer, Boolean>{

	//CDN tachometer
	private final static String TAG = "CdnTachometer";
	
	private final static String TYPE_VIDEO_CDN = "video_cdn";
	private SSCdnCacheItem cacheItem = null;
	
	/**
	 * Held weakly, so a pending task does not keep the callback object alive.
	 */
	private WeakReference<ISSCdnTachometerCallback> weakRefCdnTachometer = null;
	public SSCdnTachometerTask(ISSCdnTachometerCallback cdnTachometer, SSCdnCacheItem cacheItem) {
		weakRefCdnTachometer = new WeakReference<ISSCdnTachometerCallback>(cdnTachometer);
		this.cacheItem = cacheItem;
	}
	
	@Override
	protected Boolean doInBackground(SSCdnCacheItem... params) {
		// Becomes true whenever the host list is non-empty, even if lookups fail; the break out of
		// do-while(false) returns false for an empty or missing list.
		boolean success = false;
		do {
			if (cacheItem==null || cacheItem.hostItemArrayList==null || cacheItem.hostItemArrayList.size()==0) {
				break;
			}
			
			for (SSCdnHostItem hostItem: cacheItem.hostItemArrayList) {
				try {
					if (TextUtils.isEmpty(hostItem.cdnDomain)) {
						continue;
					}

					new StringBuilder().append("host: ").append(hostItem.cdnDomain);
					long cost;
					// Replaced before the lookup, so a failed lookup leaves this host with an
					// empty list instead of earlier results.
					hostItem.cdnIPArrayList = new ArrayList<SSCdnIpItem>();
					InetAddress[] hosts = null;
					
					cost = System.currentTimeMillis();
					hosts = InetAddress.getAllByName(hostItem.cdnDomain);
					// This is only the DNS resolution time, in milliseconds.
					hostItem.cdnGetIPCostTime = System.currentTimeMillis() - cost;
					
					if (hosts!=null) {
						for (InetAddress xhost: hosts) {
							SSCdnIpItem xipItem = new SSCdnIpItem();
							xipItem.ipHostName = hostItem.cdnDomain;
							xipItem.ipAddress = xhost.getHostAddress();
							xipItem.ipCdnUrl = hostItem.cdnUrl;
							SSCdnTachometerUtil.fetchVideoResponseData(xipItem);
							new StringBuilder().append("  ").append(xipItem.ipAddress).append(" : ").append(xipItem.ipCostTime);

							xipItem.setIpRank();
							hostItem.cdnIPArrayList.add(xipItem);
						}
					}
				} catch (UnknownHostException e) {
					// An unknown host skips only this host's addresses; the loop goes on to rank
					// it and to the next host.
					e.printStackTrace();
				}
				// Runs even after a failed lookup, over a possibly empty address list.
				hostItem.setHostRank();
			}
			success = true;
		} while (false);
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		// The callback may already have been collected, in which case only the report below
		// happens.
		if (weakRefCdnTachometer!=null && weakRefCdnTachometer.get()!=null) {
			weakRefCdnTachometer.get().onTachometerFinish(success);
		}
		
		// report to server
		if (success && cacheItem!=null && cacheItem.log()!=null) {
			EventReporter.reportJsonEvent(TYPE_VIDEO_CDN, cacheItem.log());
		}
	}
}
