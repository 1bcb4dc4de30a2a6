/*
 * Keeps CDN speed-test results for one identifier and uses them to rank video URLs by host.
 * extractFields fills hostItemArrayList, which scoreUrl (through findHostItem) and log both read,
 * so it must run first. The flags and lastTachometerTime are set by callers and gate use through
 * canSocreUrls and isLossEfficacy.
 */
package com.ss.android.article.base.feature.video.cdn.data;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.article.base.feature.video.MediaHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSCdnCacheItem
{

	public  String                   identifier              = null;
	public  boolean                  isSuccess               = false;
	public  boolean                  isTachometering         = false;
	public  long                     lastTachometerTime      = 0;

	/**
	 * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
	 */
	private static final int         CDN_TEST_LIVE_TIME      = 1000 * 60 * 60 * 24;

	public  ArrayList<SSCdnHostItem> hostItemArrayList       = null;

	public void extractFields(JSONObject jsonObject) {

		// Replaces any earlier list; the argument is not read, and each of the three entries is
		// parsed from a fixed URL.
		hostItemArrayList = new ArrayList<SSCdnHostItem>();

		SSCdnHostItem item = null;

		item = new SSCdnHostItem();
		item.parseCdnUrl("http://v4.video-cdn.example/origin/6146/6527705470.mp4");
		hostItemArrayList.add(item);

		item = new SSCdnHostItem();
		item.parseCdnUrl("http://v6.video-cdn.example/origin/6146/6527705470?KSSAccessKeyId=ACCESS_KEY_ID&Expires=3600859576&Signature=SIGNATURE");
		hostItemArrayList.add(item);

		item = new SSCdnHostItem();
		item.parseCdnUrl("http://v7.video-cdn.example/SIGNATURE/696cbb36/origin/6146/6527705470.mp4");
		hostItemArrayList.add(item);

	}

	public boolean  canSocreUrls() {
		// Scoring is allowed only after a successful test that is not still running, for a
		// non-empty identifier.
		return (!isTachometering && isSuccess && !TextUtils.isEmpty(identifier));
	}

	public int scoreUrl(String url) {

		// Returned when the URL is empty or its host matches no listed CDN, so unknown hosts rank
		// as 500.
		int costTime = 500;		// default value

		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(MediaHelper.getVideoSource(url));
			if (uri != null) {
				SSCdnHostItem hostItem = findHostItem(uri.getHost());
				if (hostItem != null) {
					costTime = hostItem.cdnRank;
				}
			}
		}

		return costTime;
	}

	private SSCdnHostItem findHostItem(String host) {

		if (!TextUtils.isEmpty(host)) {
			for (SSCdnHostItem hostItem : hostItemArrayList) {
				// Exact, case-sensitive match; with duplicate domains the first entry wins. The
				// list must already exist.
				if (hostItem.cdnDomain.equals(host)) {
					return hostItem;
				}
			}
		}

		return null;
	}

	public boolean isLossEfficacy() {
		// A lastTachometerTime of 0 makes the item stale.
		return (System.currentTimeMillis() - lastTachometerTime) > CDN_TEST_LIVE_TIME;
	}

	public JSONObject  log() {

		if (hostItemArrayList == null) {
			return null;
		}

		try {

			JSONObject result = new JSONObject();

			JSONArray speedArray = new JSONArray();
			JSONArray dnsArray = new JSONArray();

			// Both arrays follow list order: dns holds {domain: cdnGetIPCostTime}, speed holds
			// {domain: [{ip: ipCostTime}, ...]}.
			for (SSCdnHostItem hostItem : hostItemArrayList) {
				
				JSONObject dnsObject = new JSONObject();
				dnsObject.put(hostItem.cdnDomain, hostItem.cdnGetIPCostTime);
				dnsArray.put(dnsObject);
				

				JSONArray ipArray = new JSONArray();
				
				for (SSCdnIpItem ipItem : hostItem.cdnIPArrayList) {
					JSONObject ipObject = new JSONObject();
					ipObject.put(ipItem.ipAddress, ipItem.ipCostTime);
					ipArray.put(ipObject);
				}
				
				JSONObject speedObject = new JSONObject();
				speedObject.put(hostItem.cdnDomain, ipArray);
				
				speedArray.put(speedObject);

			}
			
			result.put("speed", speedArray);
			result.put("dns", dnsArray);
			
			return result;
			
		} catch (Exception e) {
			// Any failure while building drops the whole log instead of returning part of it.
			return null;
		}
	}
}
