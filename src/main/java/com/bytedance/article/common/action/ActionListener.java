/*
 * The callbacks through which the actions framework reaches the application: initAppData prepares
 * the app's data for a context, and reportEvent sends one event whose parameters are string pairs.
 */
package com.bytedance.article.common.action;

import android.content.Context;

import java.util.Map;

/**
 * The application, as the actions' framework reaches it: to set up the app's data and to report
 * an event with its parameters.
 */
public interface ActionListener {
    void initAppData(Context context);

    void reportEvent(Context context, Map<String, String> params);
}
