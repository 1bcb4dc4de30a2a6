/*
 * Implements NetworkClient's requests on one shared OkHttpClient, built lazily with the timeouts
 * from AppConfig. Every method fills a Request.Builder and ends in execute. execute sets the
 * User-Agent, runs the call synchronously on the caller's thread, throws HttpResponseException for
 * a non-2xx status and otherwise returns the body as a string. Calls block, so they belong off the
 * main thread.
 */
package com.bytedance.article.common.network;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.frameworks.baselib.network.http.AppConfig;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client for its libraries (NetworkClient.getDefault()), over OkHttp: GETs with
 * query parameters, form and byte POSTs (gzipped on request), extra headers; an answer whose
 * status is no success throws HttpResponseException.
 */
public final class ArticleNetworkClient extends NetworkClient {
    /**
     * volatile is needed for the double-checked locking in client(), so another thread cannot see
     * a half-built client.
     */
    private static volatile OkHttpClient client;

    private static OkHttpClient client() {
        if (client == null) {
            synchronized (ArticleNetworkClient.class) {
                if (client == null) {
                    // Timeouts are read once, at first use; later changes in AppConfig do not
                    // reach this client.
                    client = new OkHttpClient.Builder()
                            .connectTimeout(AppConfig.getConnectTimeout(), TimeUnit.MILLISECONDS)
                            .readTimeout(AppConfig.getIoTimeout(), TimeUnit.MILLISECONDS)
                            .writeTimeout(AppConfig.getIoTimeout(), TimeUnit.MILLISECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    @Override
    public final String get(String url) throws Exception {
        return execute(new Request.Builder().url(url).get(), false);
    }

    @Override
    public final String get(String url, Map<String, String> params, ReqContext context) throws Exception {
        // Parameters are appended to any query already in url, and appendQueryParameter encodes
        // keys and values.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        // Goes through get(url), so this request is never retried either.
        return get(uri.build().toString());
    }

    @Override
    public final String post(String url, List<Pair<String, String>> params) throws Exception {
        return post(url, params, null, null);
    }

    @Override
    public final String post(String url, byte[] content, boolean gzip, String contentType, boolean retry)
            throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        // A null content is sent as an empty body.
        byte[] body = content != null ? content : new byte[0];
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(out);
            zip.write(body);
            // close must come before toByteArray, because it writes the gzip trailer; without it
            // the body would be cut short.
            zip.close();
            body = out.toByteArray();
            request.header("Content-Encoding", "gzip");
        }
        // With a null contentType, the body is sent with no media type.
        request.post(RequestBody.create(contentType != null ? MediaType.parse(contentType) : null, body));
        return execute(request, retry);
    }

    @Override
    public final String post(String url, List<Pair<String, String>> params, Map<String, String> headers,
                             ReqContext context) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Pair<String, String> param : params) {
                // A null value is sent as an empty field instead of being passed to the form
                // builder.
                form.add(param.first, param.second != null ? param.second : "");
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        // Headers are added after the body is set; header() replaces any earlier value of the same
        // name.
        addHeaders(request, headers);
        return execute(request, false);
    }

    @Override
    public final String post(String url, byte[] content, Map<String, String> headers, ReqContext context)
            throws Exception {
        // The map's Content-Type sets the body's media type and is also sent again by addHeaders;
        // the key must match this exact case.
        String contentType = headers != null ? headers.get("Content-Type") : null;
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(
                contentType != null ? MediaType.parse(contentType) : null, content != null ? content : new byte[0]));
        addHeaders(request, headers);
        return execute(request, false);
    }

    private static void addHeaders(Request.Builder request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
    }

    /** Runs the request; with retry, a request that fails to reach the server is sent once more. */
    private static String execute(Request.Builder builder, boolean retry) throws IOException {
        // Read on every call, so a changed user agent applies at once; when it is null, OkHttp's
        // own default is sent instead.
        String userAgent = AppConfig.getUserAgent();
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        Request request = builder.build();
        Response response;
        try {
            // Blocks until the response headers arrive or a timeout fires.
            response = client().newCall(request).execute();
        } catch (IOException e) {
            if (!retry) {
                throw e;
            }
            // Only a transport failure is retried, and only once; if this second attempt fails,
            // its exception propagates. An error status never reaches this branch.
            response = client().newCall(request).execute();
        }
        try {
            if (!response.isSuccessful()) {
                // Any non-2xx code, for example 404, throws with that code and the reason phrase,
                // and the body is not read.
                throw new HttpResponseException(response.code(), response.message());
            }
            return response.body() != null ? response.body().string() : null;
        } finally {
            // Runs on both paths and frees the connection; string() has already read the whole
            // body by then.
            response.close();
        }
    }
}
