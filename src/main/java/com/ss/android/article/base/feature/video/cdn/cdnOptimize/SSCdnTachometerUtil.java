/*
 * Probes one CDN address by fetching the start of a video URL through it. fetchVideoResponseData
 * makes two attempts. Each opens a connection that uses the address on port 80 as an HTTP proxy
 * and asks for a byte range, and parseResponseData checks the first bytes of the body against a
 * fixed prefix. A passing attempt marks the item successful and records how long that attempt
 * took.
 */
package com.ss.android.article.base.feature.video.cdn.cdnOptimize;

import android.text.TextUtils;

import com.bytedance.common.utility.FileTextUtils;
import com.ss.android.article.base.feature.video.cdn.data.SSCdnIpItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class SSCdnTachometerUtil {
	
	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	private final static int HTTP_TACGOMETER_TIMEOUT = 3000;
	private final static int HTTP_REPONSE_LENGTH = 512;
	
	public static void fetchVideoResponseData(SSCdnIpItem ipItem) {
		
		if (ipItem==null || TextUtils.isEmpty(ipItem.ipAddress)) {
			return ;
		}

		HttpURLConnection connection = null;
		
		// Both attempts always run; if both pass, the second one's time overwrites the first, and
		// a failing second attempt leaves an earlier result in place.
		for (int i=0;i<2;i++) {
			long beginTime = System.currentTimeMillis();
			try {
				// With from 0 and to 512 this sends "Range: bytes=0-512".
				connection = openConnectionByIp(ipItem.ipAddress, ipItem.ipCdnUrl, 0, 512, HTTP_TACGOMETER_TIMEOUT);
				if (connection==null) {
					continue;
				}
				if (parseResponseData(connection, HTTP_REPONSE_LENGTH)) {
					ipItem.isSuccess = true;
					ipItem.ipCostTime = System.currentTimeMillis() - beginTime;
				}
			} catch (Throwable th) {
			} finally {
				if (connection!=null) {
					try {
						connection.disconnect();
					} catch(Throwable ex) {
					}
				}
			}
		}
	}

	/**
	 * Makes a single read of at most responseSize bytes, so a short first chunk is judged on what
	 * arrived. Any exception, an empty body or a different prefix gives false.
	 */
	private static boolean parseResponseData(URLConnection conn, final int responseSize) {
		boolean success = false;
		try {
			String strTrace = "";
			byte[] data = new byte[responseSize];
			int len = conn.getInputStream().read(data, 0, data.length);
			if (len>0) {
				strTrace = FileTextUtils.bytesToString(data, len);
			}
			if (!TextUtils.isEmpty(strTrace)) {
				if (strTrace.startsWith("00000020667479")) {
					success = true;
				}
			}
		} catch(Throwable th) {
		}
		return success;
	}
	
	private static HttpURLConnection openConnectionByIp(
			String ip, String url, final long from, final long to, final int timeout) 
					throws IOException {
		HttpURLConnection response = null;
		
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(url)) {
			return response;
		}
		
	    String[] parts = ip.split("\\.");
	    byte[] ipBytes = new byte[parts.length];
	    for (int i = 0; i < ipBytes.length; i++) {
	        ipBytes[i] = (byte) Integer.parseInt(parts[i], 10);
	    }
	    
	    // The socket goes to the given IP while the request keeps the URL's own host, so one
	    // domain can be tested against each of its addresses.
	    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByAddress(ipBytes), 80));
	    response = (HttpURLConnection) new URL(url).openConnection(proxy);

		if (to>0) {
			// to is an offset added to from, not an absolute end position.
			response.setRequestProperty("Range", "bytes=" + from + "-" + (from + to));
		}
		
		if (timeout>0) {
			response.setConnectTimeout(timeout);
			response.setReadTimeout(timeout);
		}
		response.setUseCaches(false);
		response.setInstanceFollowRedirects(true);
		
		// Any status other than 200 or 206 (range reply) yields null; that connection
		// is then not disconnected by the caller.
		int responseCode = response.getResponseCode();
		if (responseCode != 200 && responseCode != 206) {
			response = null;
		}
	    
	    return response;
	}
}
