/*
 * Keeps two lifecycle flags: active is true only between onResume and onPause, and destroyed
 * becomes true in onDestroy and is never reset. Each resume also calls
 * SettingsAppData.getInstance().start(this).
 */
package com.ss.android.eyeu.base;

import android.support.v7.app.AppCompatActivity;

import com.ss.android.eyeu.common.appdata.SettingsAppData;

/**
 * Base of the camera part's activities: tells whether the screen is in front and whether its views
 * may still be touched; a screen in front starts the camera part's app data (its settings fetch).
 */
public class BaseActivity extends AppCompatActivity {

    private boolean active;
    private boolean destroyed;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        SettingsAppData.getInstance().start(this);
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
        // Turns false as soon as finishing begins, before onDestroy sets destroyed.
        return !destroyed && !isFinishing();
    }
}
