/*
 * Fetches image bytes over HTTP for a UrlKey on Glide's behalf. buildLoadData pairs the key, which
 * Glide uses for caching, with a new HttpUrlFetcher. Glide then calls loadData, may call cancel
 * from another thread while the request runs, and calls cleanup once the data is used or the load
 * fails. The fetcher picks one of two HttpClients clients by host and hands the result to the
 * callback, either as a response stream or as an error.
 */
package lorriren.presentation.glide;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.LogTime;

import lorriren.model.error.EPClientError;
import lorriren.presentation.c.HttpClients;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import solid.util.LogUtils;

public final class UrlModelLoader implements ModelLoader<UrlKey, InputStream> {
    static final class HttpUrlFetcher implements DataFetcher<InputStream> {
        private final UrlKey model;
        private InputStream stream;
        private ResponseBody responseBody;
        /**
         * Volatile so that cancel, running on another thread, sees the call stored by loadData.
         */
        private volatile Call call;

        public HttpUrlFetcher(UrlKey model) {
            this.model = model;
        }

        @Override
        public final void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            long startTime = LogTime.getLogTime();

            try {
                // The parsed URL is stored on the shared key, so later loads of the same key skip
                // parsing. A malformed URL throws MalformedURLException, which is an IOException,
                // and is reported through the catch below.
                if (this.model.url == null) {
                    this.model.url = new URL(this.model.getEncodedUrl());
                }

                URL url = this.model.url;
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                OkHttpClient client;
                if ("https".equalsIgnoreCase(url.getProtocol()) && !TextUtils.isEmpty(url.getHost())
                        && url.getHost().toLowerCase().endsWith("imagecloud.example")) {
                    client = HttpClients.getClient();
                } else {
                    client = HttpClients.getPlainClient();
                }
                Call call = this.call = client.newCall(request);
                // Runs synchronously on the calling thread. A cancel makes execute throw an
                // IOException, which ends in onLoadFailed.
                Response response = call.execute();
                // Kept for error responses too, so cleanup closes the body in every case.
                this.responseBody = response.body();
                if (!response.isSuccessful()) {
                    if (LogUtils.isEnabled()) {
                        "Failed to load data for url due to error response: ".concat(String.valueOf(response.code()) + ", " + response.message());
                    }

                    // Any status outside 200–299, such as 404, fails with that code and its
                    // message and delivers no stream.
                    callback.onLoadFailed(EPClientError.of(response.code(), response.message()));
                } else {
                    String contentLength = response.header("Content-Length");
                    // Wraps the body stream with the declared Content-Length so that Glide can
                    // check how many bytes arrive. If the header is missing, null is passed.
                    this.stream = ContentLengthInputStream.obtain(this.responseBody.byteStream(),
                            contentLength);
                    if (LogUtils.isEnabled()) {
                        "Finished http url fetcher fetch in ".concat(String.valueOf(LogTime.getElapsedMillis(startTime)) + " ms and loaded " + this.stream);
                    }

                    callback.onDataReady(this.stream);
                }
            } catch (IOException e) {
                e.printStackTrace();
                "Failed to load data for url: ".concat(String.valueOf(this.model.getEncodedUrl()));
                callback.onLoadFailed(e);
            }

        }

        @Override
        public final void cleanup() {
            // The stream is closed before the body it reads from. Either one may still be unset if
            // loadData stopped early.
            MiscHelpers.closeQuietly(this.stream);
            MiscHelpers.closeQuietly(this.responseBody);
        }

        @Override
        public final void cancel() {
            // Reads the field once into a local, so a concurrent write cannot change it between
            // the null check and cancel.
            Call local = this.call;
            if (local != null) {
                local.cancel();
            }

        }

        @Override
        public final Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public final DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    @Override
    public final @Nullable LoadData buildLoadData(UrlKey urlKey, int width, int height,
                                                  Options options) {
        // Width, height and options are ignored, so the same URL gives the same key at any size.
        return new LoadData<>(urlKey, new HttpUrlFetcher(urlKey));
    }

    @Override
    public final boolean handles(UrlKey urlKey) {
        // Accepts every UrlKey, so this loader serves all loads of that model type.
        return true;
    }
}
