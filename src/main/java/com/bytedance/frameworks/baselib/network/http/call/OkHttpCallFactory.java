/*
 * Adapts OkHttp to the retrofit2 Client interface: newCall wraps each retrofit request in an
 * OkHttpCall, which at construction derives a per-call OkHttpClient with timeouts and a retry
 * policy and builds the OkHttp request with gzip, user-agent and caller headers. execute then runs
 * that call and records timing and remote-address details in a RequestInfo. It either returns a
 * lazily read stream or reads the whole body, decompresses gzip itself and decodes it to a string.
 * Success and failure are reported to AppConfig, and failures are rethrown as IOException.
 * getInstance must run before any OkHttpCall is built, because the shared client holder is created
 * there.
 */
package com.bytedance.frameworks.baselib.network.http.call;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.connectionclass.BandwidthSampler;
import com.bytedance.frameworks.baselib.network.http.AppConfig;
import com.bytedance.frameworks.baselib.network.http.RequestInfo;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.TypedString;
import com.bytedance.ttnet.http.RequestContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

/**
 * OkHttp网络组件封装
 */
public class OkHttpCallFactory implements com.bytedance.retrofit2.client.Client {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile OkHttpCallFactory instance = null;
    /**
     * Static so the static nested OkHttpCall can fetch the base client from it; it is null until
     * the singleton is constructed.
     */
    private static CacheHelper cacheHelper;
    /**
     * Holds the application context, which outlives any Activity passed in; execute uses it for
     * the network-availability check and skips that check while it is null.
     */
    private static Context appContext;

    /**
     * Only the first caller's context is used; context arguments on later calls are ignored.
     */
    public static OkHttpCallFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (OkHttpCallFactory.class) {
                if (instance == null) {
                    instance = new OkHttpCallFactory(context);
                }
            }
        }
        return instance;
    }

    private OkHttpCallFactory(Context context) {
        this.appContext = context.getApplicationContext();
        cacheHelper = new CacheHelper();
    }

    /**
     * Copies a non-empty address into requestInfo and, when present, its RequestContext; a null or
     * empty string leaves both untouched, and any error is swallowed.
     */
    private static void setRemoteAddress(String string, RequestInfo requestInfo) {
        if (AppHelpers.isEmpty(string)) {
            return;
        }
        try {
            if (requestInfo != null) {
                requestInfo.remoteIp = string;
                if (requestInfo.extraInfo != null) {
                    requestInfo.extraInfo.remoteIp = string;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Takes the text before the first "|" of the exception message, but only when the message
     * splits into at least two parts: "a|b|c" yields "a", while "a" yields "". A null message
     * makes split throw, which is caught, so the result is also "".
     */
    private static String parseRemoteIp(Exception exception) {
        String string = "";
        if (exception == null) {
            return string;
        }

        try {
            String[] array = exception.getMessage().split("\\|");
            if (array != null && array.length >= 2) {
                string = array[0];
                if (Logger.debug()) {
                    new StringBuilder("getHostAddress remoteIp = ").append(array[0]);
                }
                return string;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return string;
    }

    /**
     * Besides returning the X-TT-LOGID header (null when absent or when there is no response),
     * stores the x-snssdk.remoteaddr header into requestInfo as a side effect.
     */
    private static String getLogId(Response okResponse, RequestInfo requestInfo) {
        String logId;
        if (okResponse == null) {
            return null;
        }
        String remoteIp = okResponse.header("x-snssdk.remoteaddr");
        setRemoteAddress(remoteIp, requestInfo);
        if (requestInfo != null && requestInfo.extraInfo != null) {
            RequestContext cellPagerAdapter = requestInfo.extraInfo;
        }

        logId = okResponse.header("X-TT-LOGID");
        return logId;
    }

    /**
     * Used only for non-streaming calls; requestInfo must be non-null for codes 200 and 304.
     * readBufferSize is passed on to AppHelpers.readStream when the body has to be decompressed.
     */
    private static byte[] parseResponseBytes(String url, int readBufferSize, Response okResponse, long requestStartTime, RequestInfo requestInfo, String logId) throws IOException {
        if (okResponse == null) {
            return new byte[0];
        }
        int code = okResponse.code();
        ResponseBody responseBody = okResponse.body();
        switch (code) {
            case 200:
                byte[] responseBytes;
                if (responseBody != null) {
                    // bytes() reads the whole body into memory and closes it, so the response
                    // cannot be read again afterwards.
                    responseBytes = responseBody.bytes();
                    requestInfo.contentReadTime = System.currentTimeMillis();
                    // Decompression is done here because the request sets Accept-Encoding itself,
                    // which makes OkHttp leave the body compressed. The match on "gzip" is exact
                    // and case-sensitive.
                    boolean isGzipEncode = "gzip".equals(okResponse.header("Content-Encoding"));
                    if (isGzipEncode) {
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(responseBytes);
                        // The one-element array is an out parameter: readStream reports the number
                        // of valid bytes in it, and only that prefix of the returned buffer is
                        // copied into responseBytes.
                        int[] responseBytesLengths = {0};
                        byte[] bytes = AppHelpers.readStream(isGzipEncode, readBufferSize, byteArrayInputStream, responseBytesLengths);
                        byteArrayInputStream.close();
                        responseBytes = new byte[responseBytesLengths[0]];
                        System.arraycopy(bytes, 0, responseBytes, 0, responseBytesLengths[0]);
                    }
                    String contentType = okResponse.header("Content-Type");
                    if (AppHelpers.h(contentType)) {
                        AppHelpers.a(responseBytes, responseBytes.length);
                    }
                    // Measured from OkHttpCall construction, so the duration includes building the
                    // client and request as well as reading the body.
                    long requestDuration = System.currentTimeMillis() - requestStartTime;
                    requestInfo.finishTime = System.currentTimeMillis();
                    AppConfig.onRequestSucceeded(url);
                    AppConfig.monitorApiSample(requestDuration, requestStartTime, url, logId, requestInfo);

                } else {
                    responseBytes = new byte[0];
                }
                return responseBytes;

            // There is no break: after recording timing and success, a 304 falls into default and
            // is thrown as an HttpResponseException with code 304, which execute rethrows without
            // reporting a failure.
            case 304:
                requestInfo.contentReadTime = System.currentTimeMillis();
                long requestDuration = System.currentTimeMillis() - requestStartTime;
                requestInfo.finishTime = System.currentTimeMillis();
                AppConfig.onRequestSucceeded(url);
                AppConfig.monitorApiSample(requestDuration, requestStartTime, url, logId, requestInfo);

            // Any other code, for example 204 or 404, closes the body and throws with the status
            // message, and execute then reports it as a failure.
            default:
                if (responseBody != null) {
                    AppHelpers.closeBody(responseBody, null);
                }
                HttpResponseException throwable = new HttpResponseException(code, okResponse.message());
                throw throwable;
        }
    }

    /**
     * The OkHttp call is prepared inside the OkHttpCall constructor, so errors in building the
     * request surface here as IOException.
     */
    @Override
    public com.bytedance.retrofit2.client.Call newCall(com.bytedance.retrofit2.client.Request request) throws IOException {
        return new OkHttpCall(request);
    }

    /**
     * One request's lifecycle: the constructor prepares the client and OkHttp Call, execute runs
     * it, and cancel aborts it. Its fields are per instance and unsynchronized.
     */
    public static final class OkHttpCall implements com.bytedance.retrofit2.client.Call {
        private OkHttpClient client = null;
        private Call call;
        private com.bytedance.retrofit2.client.Request request;
        /**
         * Collects the timestamps requestStart, responseTime, contentReadTime and finishTime, plus
         * the remote IP, for monitoring; execute attaches it to the response as extraInfo.
         */
        private RequestInfo requestInfo = RequestInfo.create();
        private long startTime = 0;
        /**
         * Set from the response headers in execute; it stays null when the failure happens before
         * a response arrives.
         */
        private String logId = null;


        public OkHttpCall(com.bytedance.retrofit2.client.Request request) throws IOException {
            client = cacheHelper.getClient();
            this.request = request;
            final String url = request.url;

            startTime = System.currentTimeMillis();
            requestInfo.requestStart = startTime;
            try {
                // newBuilder derives a client that shares the base client's connection pool and
                // dispatcher, so settings made per call do not affect other calls.
                OkHttpClient.Builder builder = client.newBuilder();
                // Only a non-streaming POST disables retry. The last two clauses together cover
                // every method except POST, so a streaming POST, a GET or a PUT all retry.
                if (request.streaming || "GET".equals(request.method.toUpperCase()) || !"POST".equals(request.method.toUpperCase())) {
                    builder.retryOnConnectionFailure(true);
                } else {
                    builder.retryOnConnectionFailure(false);
                }
                // AppConfig defaults are applied first. RequestContext values below override them
                // only when positive: connectTimeout 5000 with readTimeout 0 changes just the
                // connect timeout.
                builder.connectTimeout(AppConfig.getConnectTimeout(), TimeUnit.MILLISECONDS);
                builder.readTimeout(AppConfig.getIoTimeout(), TimeUnit.MILLISECONDS);
                builder.writeTimeout(AppConfig.getIoTimeout(), TimeUnit.MILLISECONDS);
                if (request.extraInfo instanceof RequestContext) {
                    requestInfo.extraInfo = (RequestContext) request.extraInfo;
                    RequestContext cellPagerAdapter = requestInfo.extraInfo;
                    if (cellPagerAdapter.connectTimeout > 0 || cellPagerAdapter.readTimeout > 0 || cellPagerAdapter.writeTimeout > 0) {
                        if (cellPagerAdapter.connectTimeout > 0) {
                            builder.connectTimeout(cellPagerAdapter.connectTimeout, TimeUnit.MILLISECONDS);
                        }
                        if (cellPagerAdapter.writeTimeout > 0) {
                            builder.writeTimeout(cellPagerAdapter.writeTimeout, TimeUnit.MILLISECONDS);
                        }
                        if (cellPagerAdapter.readTimeout > 0) {
                            builder.readTimeout(cellPagerAdapter.readTimeout, TimeUnit.MILLISECONDS);
                        }
                    }
                }

                client = builder.build();
                Request.Builder builder2 = new Request.Builder().url(url);
                String method = request.method;
                final TypedOutput body = request.body;
                RequestBody okbody;
                if (body == null) {
                    okbody = null;
                } else {
                    // MediaType.parse returns null for a mime type it cannot parse, and the body
                    // is then sent without a Content-Type.
                    final MediaType mediaType = MediaType.parse(body.mimeType());
                    okbody = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return mediaType;
                        }

                        @Override
                        public long contentLength() {
                            // OkHttp sends this as Content-Length, so it must match what writeTo
                            // writes; -1 tells OkHttp the length is unknown.
                            return body.length();
                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            // Runs when OkHttp sends the request, not here at construction time.
                            body.writeTo(bufferedSink.outputStream());
                        }
                    };
                }
                builder2 = builder2.method(method, okbody);
                Request okRequest;
                if (builder2 == null) {
                    okRequest = null;
                } else {
                    // Setting Accept-Encoding explicitly turns off OkHttp's transparent gzip
                    // handling. parseResponseBytes and the streaming body therefore decompress by
                    // themselves.
                    builder2.addHeader("Accept-Encoding", "gzip");
                    String userAgent = AppConfig.getUserAgent();
                    if (!AppHelpers.isEmpty(userAgent)) {
                        // header() replaces any earlier value, so a User-Agent among
                        // request.headers below overrides this one.
                        builder2.header("User-Agent", userAgent + " okhttp/3.7.0.2");
                    }


                    if (this.request.headers != null) {
                        for (com.bytedance.retrofit2.client.Header header : this.request.headers) {
                            // Headers with an empty name or value are dropped. When names repeat,
                            // the last value wins because header() replaces.
                            if (!(AppHelpers.isEmpty(header.name) || AppHelpers.isEmpty(header.value))) {
                                builder2.header(header.name, header.value);
                            }
                        }
                    }
                    okRequest = builder2.build();
                }
                // The call is only created here; execute is what runs it.
                this.call = this.client.newCall(okRequest);
            } catch (Exception exception) {
                // Construction failures fill remoteIp from the exception message when none is
                // known, then report the failure and its timing. Non-IO exceptions are rethrown as
                // an IOException that keeps only the message.
                if (url != null) {
                    if (requestInfo != null && AppHelpers.isEmpty(requestInfo.remoteIp)) {
                        setRemoteAddress(parseRemoteIp(exception), requestInfo);
                    }
                    long requestDuration = System.currentTimeMillis() - startTime;
                    requestInfo.finishTime = System.currentTimeMillis();
                    AppConfig.onRequestFailed(url, exception);
                    AppConfig.monitorApiError(requestDuration, startTime, url, logId, requestInfo, exception);

                    if (call != null) {
                        call.cancel();
                    }
                }

                if (exception instanceof IOException) {
                    throw (IOException) exception;
                }

                throw new IOException(exception.getMessage());
            }
        }

        @Override
        public com.bytedance.retrofit2.client.Response execute() throws IOException {
            String url = request.url;
            com.bytedance.retrofit2.client.Response response = null;
            int inCnt = 0;

            try {
                // Returns null without sending anything when the call was cancelled or the network
                // is reported unavailable.
                if ((call != null && call.isCanceled()) || (appContext != null && !AppHelpers.isNetworkAvailable(appContext))) {
                    return response;
                }

                // Sampling covers only non-streaming requests whose URL the filter selects. inCnt
                // records that it started, so the finally block stops it once.
                if (!request.streaming) {
                    AppConfig.SampleFilter sampleFilter = AppConfig.getSampleFilter();
                    if (sampleFilter != null && sampleFilter.shouldSample(url)) {
                        BandwidthSampler.getInstance().startSampling();
                        inCnt = 1;
                    }
                }

                Response okResponse = null;
                if (call != null && client != null) {
                    okResponse = call.execute();
                }
                // Taken once the response headers have arrived; for streaming calls the body has
                // not been read yet.
                requestInfo.responseTime = System.currentTimeMillis();
                if (call != null && call.request() != null) {
                    requestInfo.requestData = call.request().body();
                }
                logId = getLogId(okResponse, requestInfo);
                int statusCode = okResponse.code();
                String contentType = okResponse.header("Content-Type");
                TypedInput body = null;
                if (request.streaming) {
                    String contentEncoding = okResponse.header("Content-Encoding");
                    // Unlike parseResponseBytes, this check ignores case, so "GZIP" is also
                    // decompressed.
                    final boolean gzipEncode = contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding);
                    final ResponseBody rawBody = okResponse.body();
                    // Only a declared length of zero leaves body null; an unknown length (-1)
                    // still gets a stream.
                    if (rawBody.contentLength() != 0) {
                        body = new TypedInput() {
                            @Override
                            public long length() throws IOException {
                                return rawBody.contentLength();
                            }

                            @Override
                            public String mimeType() {
                                MediaType mediaType = rawBody.contentType();
                                return mediaType == null ? null : mediaType.toString();
                            }

                            @Override
                            public InputStream in() throws IOException {
                                InputStream stream = rawBody.byteStream();
                                // Each call wraps rawBody's stream in a new GZIPInputStream, so
                                // the body should be read through one in() result only.
                                return gzipEncode == true ? new GZIPInputStream(stream) : stream;
                            }
                        };
                    }
                } else {
                    // Codes other than 200 throw inside parseResponseBytes, so only a 200 reaches
                    // the decode step. request.maxLength is used as the read buffer size.
                    String string = AppHelpers.decodeBody(parseResponseBytes(url, request.maxLength, okResponse, startTime, requestInfo, logId), contentType);
                    body = new TypedString(string);
                }

                response = new com.bytedance.retrofit2.client.Response(url, statusCode, okResponse.message(), parseHeaders(okResponse.headers()), body);
                response.extraInfo = requestInfo;
                return response;
            } catch (Exception ex) {
                // A 304 is rethrown unchanged, so the success already reported in
                // parseResponseBytes stands and no error is recorded.
                if (ex instanceof HttpResponseException && ((HttpResponseException) ex).getStatusCode() == 304) {
                    throw ((HttpResponseException) ex);
                }
                if (url != null) {
                    if (requestInfo != null && AppHelpers.isEmpty(requestInfo.remoteIp)) {
                        setRemoteAddress(parseRemoteIp(ex), requestInfo);
                    }
                    long requestDuration = System.currentTimeMillis() - startTime;
                    requestInfo.finishTime = System.currentTimeMillis();
                    AppConfig.onRequestFailed(url, ex);
                    AppConfig.monitorApiError(requestDuration, startTime, url, logId, requestInfo, ex);
                    if (call != null) {
                        call.cancel();
                    }
                }
                // As in the constructor, non-IO exceptions lose their type and cause and keep only
                // their message.
                if (ex instanceof IOException) {
                    throw ((IOException) ex);
                }
                throw new IOException(ex.getMessage());
            } finally {
                // inCnt is only set for non-streaming requests, so the streaming check here
                // repeats that condition.
                if (!request.streaming && inCnt != 0) {
                    BandwidthSampler.getInstance().stopSampling();
                }
            }
        }

        @Override
        public void cancel() {
            // Cancelling before execute makes execute return null. Cancelling during execute makes
            // the OkHttp call throw, which then goes through the failure path.
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public com.bytedance.retrofit2.client.Request request() {
            return request;
        }

        private static List<com.bytedance.retrofit2.client.Header> parseHeaders(Headers headers) {
            // One entry per header, in the answer's order.
            List<com.bytedance.retrofit2.client.Header> list = new ArrayList(headers.size());
            for (int i = 0; i < headers.size(); i++) {
                list.add(new com.bytedance.retrofit2.client.Header(headers.name(i), headers.value(i)));
            }
            return list;
        }
    }
}
