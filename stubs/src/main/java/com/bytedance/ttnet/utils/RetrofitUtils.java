// Replaces the maker's com.bytedance.ttnet.utils.RetrofitUtils (not served by any registry): makes
// the REST client (com.bytedance.retrofit2.Retrofit) for a base URL and the services of an interface on it,
// and downloads a file over HTTP.
package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.http.RequestInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RetrofitUtils {
    private static final OkHttpClient DOWNLOADS = new OkHttpClient();

    // The REST client for baseUrl with the given interceptors and converter factory (either may be
    // null).
    public static Retrofit createRetrofit(String baseUrl, List<RequestInterceptor> interceptors, Converter.Factory converterFactory) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl);
        if (interceptors != null) {
            for (RequestInterceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (converterFactory != null) {
            builder.addConverterFactory(converterFactory);
        }
        return builder.build();
    }

    // The service of the given interface on the client, or null without a client.
    public static <S> S createService(Retrofit retrofit, Class<S> service) {
        return retrofit == null ? null : retrofit.create(service);
    }

    public static <S> S createService(String baseUrl, Class<S> service) {
        return createService(createRetrofit(baseUrl, null, null), service);
    }

    // The same service, the HTTP work handed straight to OkHttp.
    public static <S> S createOkHttpService(String baseUrl, Class<S> service) {
        return createService(baseUrl, service);
    }

    // Downloads url into saveDir/fileName (through a temporary file beside it, in tempDir when
    // given); fails when the body is longer than maxLength (when positive). The further options the
    // callers pass are unused here. True when the file was written.
    public static boolean downloadFile(int maxLength, String url, String saveDir, String tempDir,
                                       String fileName, Object... options) throws IOException {
        if (url == null || saveDir == null || fileName == null) {
            return false;
        }
        File dir = new File(saveDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File tmpDir = tempDir != null ? new File(tempDir) : dir;
        if (!tmpDir.isDirectory() && !tmpDir.mkdirs()) {
            return false;
        }
        File tmp = new File(tmpDir, fileName + ".tmp");
        try (Response response = DOWNLOADS.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            long total = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    total += n;
                    if (maxLength > 0 && total > maxLength) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            }
            return tmp.renameTo(new File(dir, fileName));
        } finally {
            tmp.delete();
        }
    }
}
