/*
 * Connects a web page's file input to an activity result. showFileChooser starts the chooser
 * intent and keeps the page's callback as the one pending answer. onActivityResult parses the
 * result, hands it to that callback and clears it. The fragment and activity are held weakly, so a
 * screen that has gone leaves the chooser unable to start instead of being kept alive.
 */
package com.ss.android.article.base.feature.detail.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.ss.android.article.base.feature.detail2.DetailWebViewCallbacks;

import java.lang.ref.WeakReference;

/**
 * What a detail web page asks of the screen that needs an activity's result: the files its file
 * inputs choose. The chooser starts from the page's fragment (else its activity) and its answer
 * comes back through the screen's onActivityResult.
 */
public final class WebInteractor {
    /**
     * The request code onActivityResult matches; a result with any other code is left alone.
     */
    static final int REQUEST_FILE_CHOOSER = 0x1001;

    private final WeakReference<Fragment> fragmentRef;
    private final WeakReference<Activity> activityRef;
    private final DetailWebViewCallbacks callbacks;
    private ValueCallback<Uri[]> pendingFiles;

    public WebInteractor(Fragment fragment, DetailWebViewCallbacks callbacks) {
        this.fragmentRef = new WeakReference<>(fragment);
        // The fragment's activity is captured now, so it remains the fallback when the fragment is
        // later no longer added.
        this.activityRef = new WeakReference<>(fragment != null ? fragment.getActivity() : null);
        this.callbacks = callbacks;
    }

    public WebInteractor(Activity activity, DetailWebViewCallbacks callbacks) {
        this.fragmentRef = new WeakReference<>(null);
        this.activityRef = new WeakReference<>(activity);
        this.callbacks = callbacks;
    }

    /** Opens the chooser of a file input; false (the page gets no answer from here) when it cannot start. */
    public boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        // A callback still waiting from an earlier chooser is answered with null first, which ends
        // that request with no files.
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(null);
        }
        pendingFiles = null;
        Intent intent = params.createIntent();
        Fragment fragment = fragmentRef.get();
        Activity activity = activityRef.get();
        try {
            if (fragment != null && fragment.isAdded()) {
                fragment.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } else if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } else {
                return false;
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }
        // The callback is stored only once a chooser has started, so a false return leaves nothing
        // pending here.
        pendingFiles = filePathCallback;
        return true;
    }

    /** The screen's activity result: the chosen files go to the file input waiting for them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || pendingFiles == null) {
            return;
        }
        ValueCallback<Uri[]> callback = pendingFiles;
        // Cleared before answering, so the callback is called at most once even if the result
        // arrives twice.
        pendingFiles = null;
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    }
}
