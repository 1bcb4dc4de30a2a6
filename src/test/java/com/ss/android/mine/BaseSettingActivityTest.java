/*
 * Drives BaseSettingActivity against the process-wide AppData singleton and the app_setting
 * preferences. Fields are set on the singleton before the activity is built, and toggles are
 * checked against the singleton's fields and pending keys. Pausing the controller is the step that
 * must write the preferences. A fresh AppData from AppDataSettingsTest.newAppData then loads the
 * same preferences, as the next start would, to check what was saved.
 */
package com.ss.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.AppDataSettingsTest;
import com.ss.android.common.ui.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen: a switch toggled there changes the app's setting, which is saved when the
 * screen is left and read by the next start; the refresh-button switch shows only in its mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSettingActivityTest {
    /**
     * The shared singleton; setUp resets backRefresh because the same instance may carry a value
     * from an earlier test.
     */
    private AppData app;

    @Before
    public void setUp() {
        app = AppData.getInstance();
        app.backRefresh = false;
    }

    /**
     * Fetched anew on each call from the application context; this is the file whose contents the
     * assertions read back.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    @Test
    public void aToggledSwitchIsSavedWhenTheScreenIsLeft() {
        // Mode 1 shows the refresh-button switch, and -1 leaves it unset, which the screen shows
        // as on, so one toggle turns it off and stores 0.
        app.refreshButtonMode = 1;
        app.refreshButtonEnabled = -1;
        ActivityController<BaseSettingActivity> controller = Robolectric.buildActivity(BaseSettingActivity.class).setup();
        BaseSettingActivity screen = controller.get();
        SwitchButton back = screen.findViewById(R.id.back_refresh_switcher);
        SwitchButton refreshButton = screen.findViewById(R.id.refresh_button_switcher);
        assertFalse(back.isChecked());
        // unset, the refresh button shows as on
        assertTrue(refreshButton.isChecked());

        back.toggle();
        refreshButton.toggle();
        assertTrue(app.backRefresh);
        // The toggle marks back_refresh pending in memory; the preferences are read only after the
        // pause below.
        assertTrue(app.pendingSettingKeys.contains("back_refresh"));
        assertEquals(0, app.refreshButtonEnabled);
        // Pausing is the leave-screen step whose save the following assertions read back.
        controller.pause();

        assertTrue(prefs().getBoolean("back_refresh", false));
        AppData next = AppDataSettingsTest.newAppData();
        next.loadSettings(prefs());
        assertTrue(next.backRefresh);
        assertEquals(0, next.refreshButtonEnabled);
    }

    @Test
    public void theRefreshButtonSwitchIsHiddenOutsideItsModeAndAnUnchangedScreenSavesNothing() {
        // Mode 0 must hide the refresh-button row, checked on its container refresh_button_switch
        // rather than on the switcher.
        app.refreshButtonMode = 0;
        // changed in memory only: the screen shows it, and leaving the screen unchanged writes nothing
        app.backRefresh = true;
        // With no save pending, pausing must leave back_refresh unwritten even though memory holds
        // true. The false default passed to getBoolean makes a missing key read false.
        app.needsSettingsSave = false;
        ActivityController<BaseSettingActivity> controller = Robolectric.buildActivity(BaseSettingActivity.class).setup();
        BaseSettingActivity screen = controller.get();
        assertEquals(View.GONE, screen.findViewById(R.id.refresh_button_switch).getVisibility());
        assertTrue(((SwitchButton) screen.findViewById(R.id.back_refresh_switcher)).isChecked());
        controller.pause();
        assertFalse(prefs().getBoolean("back_refresh", false));
    }
}
