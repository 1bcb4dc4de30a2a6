/*
 * Adds shared headers to every request that passes through an OkHttp client: the entries from
 * RequestHeaders, the application name, the device id and UUID when they are present, and a fresh
 * millisecond timestamp. OkHttpClientBuilder installs the single instance as the first application
 * interceptor, so interceptors added later see these headers.
 */
package lorriren.presentation.network;

import android.text.TextUtils;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;
import lorriren.presentation.c.RequestHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import solid.util.DeviceInfo;
import solid.util.LogUtils;

final class HeaderInterceptor implements Interceptor {

    private static final HeaderInterceptor INSTANCE = new HeaderInterceptor();

    private HeaderInterceptor() {
    }

    public static Interceptor getInstance() {
        return HeaderInterceptor.INSTANCE;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestHeaders headers = RequestHeaders.getInstance();
        Request.Builder builder = originalRequest.newBuilder();

        String key;
        String value;
        // Each pair replaces any header of that name already on the request, so the name appears
        // once, with the map's value. Entries with a null key or value are skipped and only
        // logged.
        for (Map.Entry<String, String> entry : headers.headers.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if (key != null && value != null) {
                builder.removeHeader(key).addHeader(key, value);
            } else if (LogUtils.isEnabled()) {
                new StringBuilder("key: ").append(key).append(" value: ").append(value);
                LogUtils.logDebug("GenericRequestBuilder");
            }
        }

        // These headers are set after the map loop, so they win over any map entry with the same
        // name.
        builder.removeHeader("Application").addHeader("Application", RequestHeaders.applicationName);
        // Expects a bean registered as app_model to be an AppModel, and the cast fails otherwise.
        // The device id header is left out when the property is null or empty.
        AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
        key = appModel.getStringProperty(AppModel.Property.DeviceId);
        if (!TextUtils.isEmpty(key)) {
            builder.removeHeader("X-Device-Id").addHeader("X-Device-Id", key);
        }
        value = DeviceInfo.getUuid(RequestHeaders.appContext);
        if (!TextUtils.isEmpty(value)) {
            builder.removeHeader("X-Device-UUID").addHeader("X-Device-UUID", value);
        }

        // Computed inside intercept, so every request carries its own send time.
        builder.removeHeader("X-Timestamp-MS").addHeader("X-Timestamp-MS",
                String.valueOf(System.currentTimeMillis()));
        return chain.proceed(builder.build());
    }
}
