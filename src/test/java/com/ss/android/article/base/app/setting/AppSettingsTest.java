/*
 * Exercises AppSettings$$Impl in four steps: load defaults from app_setting, apply a server JSON,
 * save through an editor, and load into a new instance. A value in the JSON need not have the
 * stored type: tt_safe_domain_list arrives as a string holding a JSON array.
 */
package com.ss.android.article.base.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app settings the server sends: taken from its JSON, saved to the "app_setting" preferences and
 * read back on the next start; keys the server leaves out keep their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("app_setting", Context.MODE_PRIVATE);

    @Test
    public void serverValuesAreSavedAndReadBack() throws Exception {
        AppSettings settings = new AppSettings$$Impl();
        settings.loadData(prefs);
        assertTrue(settings.isShowRefreshButton());
        assertTrue(settings.isMaxCellSpacingChange());

        JSONObject server = new JSONObject("{\"is_refresh_button_shown\":0,\"tt_lite_feed_cell_spacing\":2,"
                + "\"tt_safe_domain_list\":\"[\\\"a.example\\\",\\\"\\\"]\"}");
        // The first update reports a change and the same JSON again reports none, so the return
        // value says whether any stored value differed.
        assertTrue(settings.tryUpdateAppSetting(server));
        assertFalse(settings.tryUpdateAppSetting(server));
        SharedPreferences.Editor editor = prefs.edit();
        settings.saveData(editor);
        // saveData only fills the editor; commit writes it to disk before the second instance
        // loads.
        editor.commit();

        AppSettings next = new AppSettings$$Impl();
        next.loadData(prefs);
        assertFalse(next.isShowRefreshButton());
        // A cell spacing of 2 turns isFeedCellSpacingChange on and isMaxCellSpacingChange off
        // after the reload.
        assertTrue(next.isFeedCellSpacingChange());
        assertFalse(next.isMaxCellSpacingChange());
        assertTrue(next.shouldPreloadFeed());
        // The empty-string entry of the array is dropped, leaving one domain.
        List<String> domains = next.getSafeDomainList();
        assertEquals(List.of("a.example"), domains);
    }
}
