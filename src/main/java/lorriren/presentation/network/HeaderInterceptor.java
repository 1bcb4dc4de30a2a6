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

import solid.util.DeviceUtils;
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
        Request originalRequest = chain.a();
        RequestHeaders headers = RequestHeaders.getInstance();
        Request.Builder builder = originalRequest.b();

        String key;
        String value;
        for (Map.Entry<String, String> entry : headers.headers.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if (key != null && value != null) {
                builder.b(key).b(key, value);
            } else if (LogUtils.isDebug()) {
                new StringBuilder("key: ").append(key).append(" value: ").append(value);
                LogUtils.logDebug("GenericRequestBuilder");
            }
        }

        builder.b("Application").b("Application", RequestHeaders.applicationName);
        AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
        key = appModel.getStringProperty(AppModel.Property.DeviceId);
        if (!TextUtils.isEmpty(key)) {
            builder.b("X-Device-Id").b("X-Device-Id", key);
        }
        value = DeviceUtils.getDeviceUuid(RequestHeaders.appContext);
        if (!TextUtils.isEmpty(value)) {
            builder.b("X-Device-UUID").b("X-Device-UUID", value);
        }

        builder.b("X-Timestamp-MS").b("X-Timestamp-MS",
                String.valueOf(System.currentTimeMillis()));
        return chain.proceed(builder.a());
    }
}
