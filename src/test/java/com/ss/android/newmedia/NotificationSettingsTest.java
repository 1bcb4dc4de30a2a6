/*
 * Checks two server-driven push settings with plain Robolectric and no server. setUp installs the
 * Gson-backed JSON delegate and loads one rule set into the message cache manager, both singletons
 * shared by all tests. The level rule matches level 2 and up and allows 3 shows, a 7200 s
 * lifetime, one lock-screen show and 600 s between shows. The default rule allows 1 show, a 100 s
 * lifetime and no lock screen. message() builds a cached message with its level and start time in
 * the body, and checkMessage both decides whether it may show and marks the message.
 */
package com.ss.android.newmedia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.article.delegate.JsonDelegate;
import com.ss.android.article.base.app.GsonJsonParser;
import com.ss.android.newmedia.message.cache.MessageCacheManager;
import com.ss.android.newmedia.message.dialog.PushAlertDialogSettings;
import com.ss.android.newmedia.message.model.CachedMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push settings from the server: dialog styles, and the rules for showing cached messages again. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private static final String RULES = "{\"rules\":[{\"max_times\":3,\"expire_time\":7200,\"lock_max_times\":1,"
            + "\"lock_expire\":3600,\"interval\":600,\"condition\":{\"level\":{\"$ge\":2}}}],"
            + "\"default_rule\":{\"max_times\":1,\"expire_time\":100,\"lock_max_times\":0,\"lock_expire\":0,\"interval\":0}}";

    @Before
    public void setUp() throws Exception {
        // as the app's start does (NewMediaApplication.initDependencies)
        JsonDelegate.getInstance().delegate = new GsonJsonParser();
        // Reloaded before every test, so the singleton's rules are the same whatever order the
        // tests run in.
        MessageCacheManager.getInstance().updateRules(new JSONObject(RULES));
    }

    @Test
    public void serverSettingsSwitchTheDialogStylesAndBadJsonKeepsThem() {
        PushAlertDialogSettings settings = PushAlertDialogSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.alertDialogSettings = "{\"is_show_normal_push_pop_dialog\":0,\"is_show_old_push_dialog\":1}";
        // A 0 flag turns the normal pop dialog off and a 1 turns the old push dialog on.
        settings.parseSettings();
        assertFalse(settings.showNormalPopDialog);
        assertTrue(settings.showOldPushDialog);

        settings.alertDialogSettings = "{not json";
        // Text that does not parse leaves both flags as the last good parse set them.
        settings.parseSettings();
        assertFalse(settings.showNormalPopDialog);
        assertTrue(settings.showOldPushDialog);
    }

    @Test
    public void aMatchingRuleAllowsTheLockScreenAndOtherMessagesFallBackToTheDefault() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Level 3 matches the level rule: started 60 s ago (under 7200), shown once (under 3),
        // last shown 1000 s ago (over 600), and one lock-screen show is allowed.
        CachedMessage important = message(3, now - 60, 1, now - 1000);
        assertTrue(MessageCacheManager.getInstance().checkMessage(important));
        assertTrue(important.canShowOnLockScreen);

        // Level 1 fails the level condition and falls to the default rule, whose lock_max_times of
        // 0 keeps it off the lock screen.
        CachedMessage ordinary = message(1, now - 60, 1, now - 1000);
        assertTrue(MessageCacheManager.getInstance().checkMessage(ordinary));
        assertFalse(ordinary.canShowOnLockScreen);
    }

    @Test
    public void anOldOrTooOftenShownMessageIsNotShownAgain() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Started 8000 s ago, past the rule's 7200 s lifetime, so it is refused and flagged
        // expired.
        CachedMessage old = message(3, now - 8000, 0, 0);
        assertFalse(MessageCacheManager.getInstance().checkMessage(old));
        assertTrue(old.expired);

        // 4 shows is above the rule's max_times of 3.
        assertFalse(MessageCacheManager.getInstance().checkMessage(message(3, now - 60, 4, 0)));
        // Last shown 10 s ago, inside the rule's 600 s interval.
        assertFalse(MessageCacheManager.getInstance().checkMessage(message(3, now - 60, 1, now - 10)));
    }

    private static CachedMessage message(int level, long startTime, int showCount, long lastShowTime) throws Exception {
        JSONObject ruleDesc = new JSONObject().put("level", level).put("st", startTime);
        CachedMessage message = new CachedMessage();
        // rule_desc sits inside extra_str as a string, so the body is JSON encoded twice.
        message.body = new JSONObject().put("extra_str", new JSONObject().put("rule_desc", ruleDesc).toString()).toString();
        message.showCount = showCount;
        message.lastShowTime = lastShowTime;
        return message;
    }
}
