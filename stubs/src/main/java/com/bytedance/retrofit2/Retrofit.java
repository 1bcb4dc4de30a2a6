// Replaces the maker's com.bytedance.retrofit2.Retrofit (not served by any registry): the REST
// client. create(ServiceInterface.class) makes an object whose methods, described by the http.*
// annotations, become HTTP calls (Call) against the base URL; their answers are converted by the
// converter factories (Converter.Factory), or else read as text, raw body, or JSON through Gson. The HTTP work is
// done by the client that the builder is given (a Client.Provider), by default one handing on to OkHttp.
// Retrofit.Builder is the builder: baseUrl, addConverterFactory, client (a Client.Provider), addInterceptor, build.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PUT;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

public final class Retrofit {
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final OkHttpClient OK_HTTP = new OkHttpClient();

    final String baseUrl;
    final List<Converter.Factory> converterFactories;
    final Client.Provider clientProvider;
    final List<com.bytedance.ttnet.http.RequestInterceptor> interceptors;

    Retrofit(String baseUrl, List<Converter.Factory> converterFactories, Client.Provider clientProvider,
             List<com.bytedance.ttnet.http.RequestInterceptor> interceptors) {
        this.baseUrl = baseUrl;
        this.converterFactories = Collections.unmodifiableList(new ArrayList<>(converterFactories));
        this.clientProvider = clientProvider != null ? clientProvider : new Client.Provider() {
            @Override
            public Client get() {
                return new OkHttpClientAdapter();
            }
        };
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(interceptors));
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return new RealCall<Object>(Retrofit.this, new ServiceMethod(Retrofit.this, method),
                                args == null ? new Object[0] : args);
                    }
                });
    }

    public static final class Builder {
        private String baseUrl;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private Client.Provider clientProvider;
        private final List<com.bytedance.ttnet.http.RequestInterceptor> interceptors = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            if (baseUrl == null) {
                throw new NullPointerException("baseUrl");
            }
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder client(Client.Provider provider) {
            this.clientProvider = provider;
            return this;
        }

        public Builder addInterceptor(com.bytedance.ttnet.http.RequestInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Retrofit build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            return new Retrofit(baseUrl, converterFactories, clientProvider, interceptors);
        }
    }

    // What one method of a service interface does, read from its annotations.
    static final class ServiceMethod {
        final Retrofit retrofit;
        final String httpMethod;
        final String path;
        final List<Header> headers = new ArrayList<>();
        final boolean formEncoded;
        final boolean multipart;
        final boolean streaming;
        final Type responseType;
        final Annotation[] methodAnnotations;
        final Annotation[][] parameterAnnotations;

        ServiceMethod(Retrofit retrofit, Method method) {
            this.retrofit = retrofit;
            String verb = null;
            String relative = null;
            GET get = method.getAnnotation(GET.class);
            POST post = method.getAnnotation(POST.class);
            PUT put = method.getAnnotation(PUT.class);
            if (get != null) {
                verb = "GET";
                relative = get.value();
            } else if (post != null) {
                verb = "POST";
                relative = post.value();
            } else if (put != null) {
                verb = "PUT";
                relative = put.value();
            }
            if (verb == null && !hasMethodParameter(method)) {
                throw new IllegalArgumentException("HTTP method annotation is required: " + method);
            }
            this.httpMethod = verb;
            this.path = relative;
            Headers headerAnnotation = method.getAnnotation(Headers.class);
            if (headerAnnotation != null) {
                String[] lines = headerAnnotation.value();
                for (String line : lines) {
                    int colon = line.indexOf(':');
                    if (colon <= 0) {
                        throw new IllegalArgumentException("@Headers value must be in the form \"Name: Value\": " + line);
                    }
                    headers.add(new Header(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
                }
            }
            this.formEncoded = method.isAnnotationPresent(FormUrlEncoded.class);
            this.multipart = method.isAnnotationPresent(Multipart.class);
            this.streaming = method.isAnnotationPresent(Streaming.class);
            Type returnType = method.getGenericReturnType();
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalArgumentException("Service methods must return a parameterized call: " + method);
            }
            this.responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            this.methodAnnotations = method.getAnnotations();
            this.parameterAnnotations = method.getParameterAnnotations();
        }

        // A parameter marked @Method gives the HTTP method with each call.
        private static boolean hasMethodParameter(Method method) {
            for (Annotation[] annotations : method.getParameterAnnotations()) {
                for (Annotation annotation : annotations) {
                    if (annotation instanceof com.bytedance.retrofit2.http.Method) {
                        return true;
                    }
                }
            }
            return false;
        }

        RequestBuilder toRequest(Object[] args) throws IOException {
            String target = path;
            String verb = httpMethod;
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Url && args[i] != null) {
                        target = String.valueOf(args[i]);
                    }
                    if (annotation instanceof com.bytedance.retrofit2.http.Method && args[i] != null) {
                        verb = String.valueOf(args[i]);
                    }
                }
            }
            StringBuilder url = new StringBuilder(joinUrl(retrofit.baseUrl, target));
            boolean hasQuery = url.indexOf("?") >= 0;
            StringBuilder form = formEncoded ? new StringBuilder() : null;
            Map<String, TypedOutput> parts = null;
            TypedOutput body = null;
            for (int i = 0; i < parameterAnnotations.length; i++) {
                Object value = args[i];
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Query) {
                        Query query = (Query) annotation;
                        for (Object item : values(value)) {
                            url.append(hasQuery ? '&' : '?');
                            hasQuery = true;
                            url.append(encode(query.value())).append('=').append(encode(String.valueOf(item)));
                        }
                    } else if (annotation instanceof QueryMap) {
                        if (value != null) {
                            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                                if (entry.getValue() != null) {
                                    url.append(hasQuery ? '&' : '?');
                                    hasQuery = true;
                                    url.append(encode(String.valueOf(entry.getKey()))).append('=')
                                            .append(encode(String.valueOf(entry.getValue())));
                                }
                            }
                        }
                    } else if (annotation instanceof Field) {
                        Field field = (Field) annotation;
                        for (Object item : values(value)) {
                            appendForm(form, field.value(), String.valueOf(item));
                        }
                    } else if (annotation instanceof FieldMap) {
                        if (value != null) {
                            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                                if (entry.getValue() != null) {
                                    appendForm(form, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                                }
                            }
                        }
                    } else if (annotation instanceof PartMap) {
                        if (value != null) {
                            @SuppressWarnings("unchecked")
                            Map<String, TypedOutput> map = (Map<String, TypedOutput>) value;
                            parts = map;
                        }
                    } else if (annotation instanceof Body) {
                        if (value == null) {
                            throw new IllegalArgumentException("Body parameter value must not be null.");
                        }
                        body = toOutput(value, parameterAnnotations[i]);
                    }
                }
            }
            if (form != null) {
                body = new com.bytedance.retrofit2.mime.TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8",
                        form.toString().getBytes(StandardCharsets.UTF_8));
            } else if (multipart) {
                body = multipartBody(parts);
            }
            RequestBuilder request = new RequestBuilder(verb, url.toString());
            request.headers.addAll(headers);
            request.body = body;
            return request;
        }

        private TypedOutput toOutput(Object value, Annotation[] annotations) throws IOException {
            if (value instanceof TypedOutput) {
                return (TypedOutput) value;
            }
            if (value instanceof RequestBody) {
                final RequestBody okBody = (RequestBody) value;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                BufferedSink sink = Okio.buffer(Okio.sink(buffer));
                okBody.writeTo(sink);
                sink.flush();
                MediaType type = okBody.contentType();
                return new com.bytedance.retrofit2.mime.TypedByteArray(type == null ? null : type.toString(), buffer.toByteArray());
            }
            for (Converter.Factory factory : retrofit.converterFactories) {
                @SuppressWarnings("unchecked")
                Converter<Object, TypedOutput> converter = (Converter<Object, TypedOutput>) factory.requestBodyConverter(value.getClass(), annotations, retrofit);
                if (converter != null) {
                    return converter.convert(value);
                }
            }
            return new com.bytedance.retrofit2.mime.TypedByteArray("application/json; charset=UTF-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        @SuppressWarnings("unchecked")
        Object convert(TypedInput body) throws IOException {
            for (Converter.Factory factory : retrofit.converterFactories) {
                Converter<TypedInput, ?> converter = factory.responseBodyConverter(responseType, methodAnnotations, retrofit);
                if (converter != null) {
                    return converter.convert(body);
                }
            }
            if (responseType == TypedInput.class) {
                return body;
            }
            if (responseType == Void.class) {
                return null;
            }
            String charset = com.bytedance.retrofit2.mime.MimeUtil.parseCharset(body.mimeType(), "UTF-8");
            String text = new String(readAll(body.in()), charset);
            if (responseType == String.class) {
                return text;
            }
            return GSON.fromJson(text, responseType);
        }
    }

    // Runs one request of a service method.
    static final class RealCall<T> implements Call<T> {
        private final Retrofit retrofit;
        private final ServiceMethod method;
        private final Object[] args;
        private volatile boolean canceled;
        private boolean executed;
        private com.bytedance.retrofit2.client.Call rawCall;

        RealCall(Retrofit retrofit, ServiceMethod method, Object[] args) {
            this.retrofit = retrofit;
            this.method = method;
            this.args = args;
        }

        @Override
        @SuppressWarnings("unchecked")
        public SsResponse<T> execute() throws IOException {
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already executed.");
                }
                executed = true;
            }
            if (canceled) {
                throw new IOException("Canceled");
            }
            RequestBuilder builder = method.toRequest(args);
            for (com.bytedance.ttnet.http.RequestInterceptor interceptor : retrofit.interceptors) {
                interceptor.interceptRequest(builder);
            }
            Request request = new Request(builder.method, builder.getUrl(),
                    builder.headers, builder.body, method.streaming, 0, null);
            com.bytedance.retrofit2.client.Call call = retrofit.clientProvider.get().newCall(request);
            synchronized (this) {
                rawCall = call;
            }
            if (canceled) {
                call.cancel();
                throw new IOException("Canceled");
            }
            Response raw = call.execute();
            if (raw == null) {
                throw new IOException("No response");
            }
            SsResponse<T> response;
            TypedInput body = raw.body;
            if (raw.status >= 200 && raw.status < 300) {
                T converted = (raw.status == 204 || raw.status == 205 || body == null)
                        ? null : (T) method.convert(body);
                response = new SsResponse<>(raw, converted, null);
            } else {
                response = new SsResponse<>(raw, null, body);
            }
            for (com.bytedance.ttnet.http.RequestInterceptor interceptor : retrofit.interceptors) {
                try {
                    interceptor.interceptResponse(request, response);
                } catch (IOException | RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new InterceptorFailure(t);
                }
            }
            return response;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            if (callback == null) {
                throw new NullPointerException("callback");
            }
            final Handler main = new Handler(Looper.getMainLooper());
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final SsResponse<T> response = RealCall.this.execute();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    } catch (final Throwable error) {
                        // A failure that an interceptor reported reaches the callback as it was thrown.
                        final Throwable reported = error instanceof InterceptorFailure ? error.getCause() : error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(reported);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void cancel() {
            canceled = true;
            com.bytedance.retrofit2.client.Call call;
            synchronized (this) {
                call = rawCall;
            }
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public RealCall<T> clone() {
            return new RealCall<>(retrofit, method, args);
        }
    }

    // A checked failure thrown by an interceptor, carried out of execute() as an IOException.
    static final class InterceptorFailure extends IOException {
        InterceptorFailure(Throwable cause) {
            super(cause);
        }
    }

    // The default client: hands each request on to OkHttp (also the maker's OkHttp call,
    // com.bytedance.frameworks.baselib.network.http.b.a.c.OkHttpCall, runs through it).
    public static final class OkHttpClientAdapter implements Client {
        @Override
        public com.bytedance.retrofit2.client.Call newCall(final Request request) {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url);
            String userAgent = com.bytedance.ttnet.TTNetInit.getUserAgent();
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            for (Header header : request.headers) {
                builder.addHeader(header.name, header.value);
            }
            RequestBody body = null;
            if (request.body != null) {
                final TypedOutput output = request.body;
                final MediaType type = output.mimeType() == null ? null : MediaType.parse(output.mimeType());
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return type;
                    }

                    @Override
                    public long contentLength() {
                        return output.length();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        output.writeTo(sink.outputStream());
                    }
                };
            } else if ("POST".equals(request.method) || "PUT".equals(request.method)) {
                body = RequestBody.create(null, new byte[0]);
            }
            builder.method(request.method, body);
            final okhttp3.Call call = OK_HTTP.newCall(builder.build());
            return new com.bytedance.retrofit2.client.Call() {
                @Override
                public Response execute() throws IOException {
                    okhttp3.Response okResponse = call.execute();
                    List<Header> headers = new ArrayList<>();
                    okhttp3.Headers okHeaders = okResponse.headers();
                    for (int i = 0; i < okHeaders.size(); i++) {
                        headers.add(new Header(okHeaders.name(i), okHeaders.value(i)));
                    }
                    okhttp3.ResponseBody okBody = okResponse.body();
                    TypedInput input = null;
                    if (okBody != null) {
                        MediaType type = okBody.contentType();
                        String mime = type == null ? null : type.toString();
                        if (request.streaming) {
                            input = new StreamInput(mime, okBody.contentLength(), okBody.byteStream());
                        } else {
                            try {
                                input = new com.bytedance.retrofit2.mime.TypedByteArray(mime, okBody.bytes());
                            } finally {
                                okBody.close();
                            }
                        }
                    }
                    return new Response(okResponse.request().url().toString(), okResponse.code(),
                            okResponse.message(), headers, input);
                }

                @Override
                public void cancel() {
                    call.cancel();
                }

                @Override
                public Request request() {
                    return request;
                }
            };
        }
    }

    // A body read from a stream as it arrives.
    static final class StreamInput implements TypedInput {
        private final String mimeType;
        private final long length;
        private final InputStream stream;

        StreamInput(String mimeType, long length, InputStream stream) {
            this.mimeType = mimeType;
            this.length = length;
            this.stream = stream;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            return length;
        }

        @Override
        public InputStream in() {
            return stream;
        }
    }

    static TypedOutput multipartBody(Map<String, TypedOutput> parts) throws IOException {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (parts != null) {
            for (Map.Entry<String, TypedOutput> entry : parts.entrySet()) {
                TypedOutput part = entry.getValue();
                if (part == null) {
                    continue;
                }
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
                if (part instanceof com.bytedance.retrofit2.mime.TypedFile) {
                    head.append("; filename=\"").append(((com.bytedance.retrofit2.mime.TypedFile) part).fileName()).append('"');
                }
                head.append("\r\n");
                if (part.mimeType() != null) {
                    head.append("Content-Type: ").append(part.mimeType()).append("\r\n");
                }
                head.append("\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                part.writeTo(out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return new com.bytedance.retrofit2.mime.TypedByteArray("multipart/form-data; boundary=" + boundary, out.toByteArray());
    }

    static String joinUrl(String base, String path) {
        if (path == null || path.isEmpty()) {
            return base;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    static Iterable<?> values(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Iterable) {
            return (Iterable<?>) value;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, (Object[]) value);
            return list;
        }
        return Collections.singletonList(value);
    }

    static void appendForm(StringBuilder form, String name, String value) {
        if (form == null) {
            throw new IllegalArgumentException("@Field parameters can only be used with form encoding.");
        }
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(encode(name)).append('=').append(encode(value));
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
