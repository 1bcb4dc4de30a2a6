/*
 * Has one method, which records an event from its category and tag.
 */
package com.ss.android;

import android.content.Context;

/**
 * Records one app event of a category.
 */
public interface AppEventLogger {
    void onEvent(Context context, String category, String tag);
}
