package com.ss.android.eyeu.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the camera part's activities: tells whether the screen is in front and whether its views
 * may still be touched.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean active;
    private boolean destroyed;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isViewValid() {
        return !destroyed && !isFinishing();
    }
}
