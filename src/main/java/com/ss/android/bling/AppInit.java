/*
 * Sets up process-wide startup state: it builds the shared HTTP client with the response-header
 * interceptor, and it resolves a channel string into Constants.environment. The channel is looked
 * up first in the persisted app model, then in a properties entry inside the installed APK, and
 * otherwise falls back to "dev". The result is written back to the model, so later launches take
 * the first path.
 */
package com.ss.android.bling;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;
import lorriren.presentation.Constants;
import lorriren.presentation.c.HttpClients;
import lorriren.presentation.network.OkHttpClientBuilder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import okhttp3.Interceptor;

public final class AppInit {
    public final Application application;
    public static AppInit instance;

    /**
     * The discarded Handler still needs a Looper on the calling thread, so building this object on
     * a thread without one throws.
     */
    public AppInit(Application application) {
        new Handler();
        this.application = application;
    }

    /**
     * Synchronized so that two callers cannot interleave building and installing the client. Every
     * request made through HttpClients afterwards passes through LocationInterceptor.
     */
    public final synchronized void initHttpClient() {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();

        builder.pinCertificate = false;
        Interceptor interceptor = LocationInterceptor.getInstance();
        builder.interceptors.add(interceptor);
        HttpClients.setClient(builder.build());
    }

    @SneakyThrows
    public final void loadChannel() {
        AppModel appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
        String channel = appModel.getStringProperty(AppModel.Property.Channel);
        if (!TextUtils.isEmpty(channel)) {
            Constants.environment = channel;
        } else {
            // sourceDir is the installed APK path, opened as a zip. The loop does not stop at a
            // match, so if several entries share the name, the last one read wins.
            String sourceDir = application.getApplicationInfo().sourceDir;
            ZipFile apkZipFile = null;
            try {
                apkZipFile = new ZipFile(sourceDir);
                Enumeration<? extends ZipEntry> entries = apkZipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if ("META-INF/lorriren.properties".equals(entry.getName())) {
                        Properties properties = new Properties();
                        properties.load(apkZipFile.getInputStream(entry));
                        channel = properties.getProperty("channel");
                    }
                }
            } catch (Exception e) {
                // A read or parse failure is only printed; channel stays empty and the fallback
                // below applies.
                e.printStackTrace();
            } finally {
                try {
                    if (apkZipFile != null) {
                        apkZipFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Example: with no stored channel and no entry in the APK, channel stays null, so
            // environment becomes "dev" and "dev" is saved.
            if (!TextUtils.isEmpty(channel)) {
                Constants.environment = channel;
            } else if (!TextUtils.isEmpty("")) {
                Constants.environment = "";
            } else {
                Constants.environment = "dev";
            }
            appModel.setStringProperty(AppModel.Property.Channel, Constants.environment);
        }
    }
}
