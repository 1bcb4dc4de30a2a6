/*
 * Base chrome client that reaches its host fragment or activity only through weak references,
 * which do not keep the host from being collected.
 */
package com.ss.android.newmedia.webview;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebChromeClient;

import java.lang.ref.WeakReference;

/**
 * The chrome client of a page shown in a fragment or an activity, which it holds weakly.
 */
public class BaseWebChromeClient extends WebChromeClient {
    protected final WeakReference<Fragment> fragmentRef;
    protected final WeakReference<Activity> activityRef;

    public BaseWebChromeClient(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        // The activity is read at construction, so a fragment that is not yet attached gives an
        // empty activity reference.
        activityRef = new WeakReference<>(fragment != null ? fragment.getActivity() : null);
    }

    public BaseWebChromeClient(Activity activity) {
        // Activity-hosted clients hold an empty fragment reference rather than null, so subclasses
        // can call get() without a null check.
        fragmentRef = new WeakReference<>(null);
        activityRef = new WeakReference<>(activity);
    }
}
