/*
 * Connects OkHttp calls to the JVM-wide default CookieHandler. Before the call proceeds, it copies
 * the request headers into a map, asks the handler for cookies for the request URI, and sets any
 * returned X-SS-Cookie, Cookie or Cookie2 values on a rebuilt request. After the response arrives,
 * it passes the response headers to the same handler to store under the same URI. With no default
 * handler, requests and responses pass through untouched, and cookie errors are logged or printed
 * rather than thrown.
 */
package com.bytedance.frameworks.baselib.network.http.call;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;

public final class CookieInterceptor implements Interceptor {
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Response response;
		Request request = chain.request();
		// Captured once from the original request so that loading and saving cookies use the same
		// URI.
		URI uri=request.url().uri();
		CookieHandler cookieHandler = CookieHandler.getDefault();
		if(cookieHandler!=null) {
			try {
				// Each header name maps to all of its values, which is the shape CookieHandler.get
				// expects.
				Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
				Headers headers = request.headers();
				if (headers != null) {
					Set<String> keys = headers.names();
					if (keys != null) {
						for (String key : keys) {
							headerMap.put(key, headers.values(key));
						}
					}
				}
				Map<String, List<String>> cookieMap = null;
				try {
					cookieMap = cookieHandler.get(uri, headerMap);
				} catch (IOException e) {
					Platform.get().log(5, new StringBuilder("Loading cookies failed for ").append(uri.resolve("/...")).toString(), e);
				}
				// A null or empty result leaves the original request in use.
				if (cookieMap != null && cookieMap.size() > 0) {
					Request.Builder builder = request.newBuilder();
					Set<Map.Entry<String, List<String>>> entries = cookieMap.entrySet();
					for (Map.Entry<String, List<String>> entry : entries) {
						String key = entry.getKey();
						StringBuilder sb = new StringBuilder();
						// Only non-empty cookie headers are set on the request, values joined with "; "
						if (("X-SS-Cookie".equalsIgnoreCase(key) || "Cookie".equalsIgnoreCase(key) || "Cookie2".equalsIgnoreCase(key))
								&& !entry.getValue().isEmpty()) {
							int count = 0;
							Iterator<String> iterator = entry.getValue().iterator();
							while (iterator.hasNext()) {
								String v = iterator.next();
								if (count > 0) {
									sb.append("; ");
								}
								sb.append(v);
								count++;
							}
							// header() replaces any existing value with that name instead of
							// adding a second one.
							builder.header(key, sb.toString());
						}
					}
					request = builder.build();
				}
			}catch(Throwable tr){
				// The request is reassigned only after building succeeds, so any failure here
				// sends the original request.
				tr.printStackTrace();
			}
		}
		response = chain.proceed(request);
		if(cookieHandler!=null) {
			try {
				Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
				Headers headers = response.headers();
				if (headers != null) {
					Set<String> keys = headers.names();
					if (keys != null) {
						for (String key : keys) {
							headerMap.put(key, headers.values(key));
						}
					}
				}
				try {
					// The handler chooses which response headers to keep as cookies.
					cookieHandler.put(uri, headerMap);
				} catch (IOException e) {
					Platform.get().log(5, new StringBuilder("Saving cookies failed for ").append(uri.resolve("/...")).toString(), e);
				}
			}catch(Throwable tr){
				tr.printStackTrace();
			}
		}
		return response;
	}
}
