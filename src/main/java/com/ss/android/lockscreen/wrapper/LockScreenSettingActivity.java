/*
 * Builds the whole screen in code from a single CheckBox. A click passes the box's new state to
 * applyLockScreenToAll from the base activity, and refreshLockState pulls the current state from
 * LockscreenManager into the box.
 */
package com.ss.android.lockscreen.wrapper;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.component.SettingsBaseActivity;

/**
 * The lock screen's settings screen, opened from its setting button: one switch that shows whether
 * the lock screen is on and turns it on or off for every lock-screen app on the device.
 */
public class LockScreenSettingActivity extends SettingsBaseActivity {
    private CheckBox switcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lockscreen_setting_title);
        // The box is the content view itself, so no layout resource is involved.
        switcher = new CheckBox(this);
        switcher.setText(R.string.setting_lockscreen_mode);
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked is the state the
                // user asked for.
                applyLockScreenToAll(switcher.isChecked());
            }
        });
        setContentView(switcher);
    }

    @Override
    public void refreshLockState() {
        // setChecked does not fire the click listener, so a refresh never applies the setting
        // again.
        switcher.setChecked(LockscreenManager.isLockscreenActive());
    }
}
