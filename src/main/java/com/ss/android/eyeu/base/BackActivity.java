/*
 * Adds no behaviour to BaseActivity. Its BackClickListener forwards any click to the given
 * activity's onBackPressed.
 */
package com.ss.android.eyeu.base;

import android.app.Activity;
import android.view.View;

/**
 * Base of the camera part's secondary screens: the toolbar's back arrow goes back.
 */
public class BackActivity extends BaseActivity {

    public static class BackClickListener implements View.OnClickListener {
        /**
         * The listener keeps a strong reference to the activity for as long as the listener lives.
         */
        private final Activity activity;

        public BackClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }
}
