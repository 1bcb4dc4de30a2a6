/*
 * Holds what is needed to launch an activity: an extras bundle, the target activity class (null at
 * first), and the context. The context is kept through a weak reference so this holder does not
 * keep it alive.
 */
package com.ss.android.account.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class ActivityLauncher {

    public Bundle extras;
    public WeakReference<Context> contextRef;
    public Class<? extends Activity> activityClass;

    public ActivityLauncher(Context context) {
        this.extras = new Bundle();
        this.contextRef = new WeakReference<Context>(context);
    }

}
