package com.ss.android.newmedia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.newmedia.message.dialog.PushAlertDialogSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push dialog settings from the server, as the notification dialogs read them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Test
    public void serverSettingsSwitchTheDialogStylesAndBadJsonKeepsThem() {
        PushAlertDialogSettings settings = PushAlertDialogSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.alertDialogSettings = "{\"is_show_normal_push_pop_dialog\":0,\"is_show_old_push_dialog\":1}";
        settings.parseSettings();
        assertFalse(settings.showNormalPopDialog);
        assertTrue(settings.showOldPushDialog);

        settings.alertDialogSettings = "{not json";
        settings.parseSettings();
        assertFalse(settings.showNormalPopDialog);
        assertTrue(settings.showOldPushDialog);
    }
}
