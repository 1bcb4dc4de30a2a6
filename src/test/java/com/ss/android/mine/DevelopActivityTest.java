/*
 * Marks the application debuggable so BaseSettingActivity shows its develop_mode row. It follows
 * that row's click into DevelopActivity and turns two switches there. The in-memory AppData must
 * change at once. A fresh AppData that loads the preferences of the context AppData holds must
 * then see the same values.
 */
package com.ss.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.AppDataSettingsTest;
import com.ss.android.common.ui.view.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The developer screen: a debug build's settings screen offers it; a switch turned there is saved
 * and read by the next start (its label says it takes effect at the next cold start).
 */
@RunWith(RobolectricTestRunner.class)
public class DevelopActivityTest {

    @After
    public void tearDown() {
        // The flag is set on the application's own ApplicationInfo, so it is cleared after each
        // test; &= ~ clears only FLAG_DEBUGGABLE and leaves the other flags as they were.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void theDeveloperSwitchesAreKeptForTheNextStart() {
        // Set before the settings screen is built, because the row's visibility is checked right
        // after setup.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        BaseSettingActivity settings = Robolectric.buildActivity(BaseSettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.develop_mode);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevelopActivity.class.getName(), intent.getComponent().getClassName());

        // Forced false before the screen is built, so its switch starts unchecked and one toggle
        // makes the value true.
        AppData.getInstance().useTTEngine = false;
        DevelopActivity screen = Robolectric.buildActivity(DevelopActivity.class, intent).setup().get();
        // The texts FeedTestServer.texts collects from the decor view must include the screen's
        // label.
        assertTrue(FeedTestServer.texts(screen.getWindow().getDecorView()).contains("Developer mode"));
        SwitchButton engine = screen.findViewById(R.id.ttengine_switcher);
        assertFalse(engine.isChecked());
        engine.toggle();
        ((SwitchButton) screen.findViewById(R.id.search_recommend_text_count_switcher)).toggle();
        assertTrue(AppData.getInstance().useTTEngine);

        AppData next = AppDataSettingsTest.newAppData();
        // the preferences of the context the process's AppData holds (the screen writes there)
        next.loadSettings(AppData.getInstance().context.getSharedPreferences("app_setting", 0));
        assertTrue(next.useTTEngine);
        assertEquals(AppData.getInstance().searchRecommendTextCount, next.searchRecommendTextCount);
    }
}
