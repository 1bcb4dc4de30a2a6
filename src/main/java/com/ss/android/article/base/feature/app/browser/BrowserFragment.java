/*
 * A WebFragment subclass whose only added behaviour is forwarding page starts to an optional
 * SearchCallback, which hides the soft keyboard of the search screen it was built for. The
 * callback holds that screen weakly and checks it on each start, so a page load after the screen
 * is gone does nothing.
 */
package com.ss.android.article.base.feature.app.browser;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ss.android.newmedia.widget.WebFragment;

import java.lang.ref.WeakReference;

/**
 * The article screens' web page fragment (the discover page, the search results, a web category):
 * a search screen's page hands each page load on to its search callback.
 */
public class BrowserFragment extends WebFragment {
    public SearchCallback searchCallback;

    @Override
    protected void onPageStarted() {
        // The field stays null until a caller assigns it, and then a page start does nothing
        // extra.
        if (searchCallback != null) {
            searchCallback.onPageStarted();
        }
    }

    /** The search screen of a results page: a page that starts loading closes its keyboard. */
    public static final class SearchCallback {
        private final WeakReference<Fragment> fragmentRef;

        public SearchCallback(Fragment searchFragment) {
            this.fragmentRef = new WeakReference<Fragment>(searchFragment);
        }

        void onPageStarted() {
            // The search fragment may have been collected or its view destroyed; either way there
            // is no window to hide the keyboard from, so the step is skipped.
            Fragment fragment = fragmentRef.get();
            View view = fragment != null ? fragment.getView() : null;
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }
}
