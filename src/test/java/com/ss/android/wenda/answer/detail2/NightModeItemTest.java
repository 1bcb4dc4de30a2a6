/*
 * Opens an answer page against the test server and works the night item of its share panel. It
 * then checks, in order: the static night mode in DialogFactory, the event posted to listeners on
 * the bus, the app_setting preference written on pause, the value read back by a fresh AppData,
 * and the night_mode field in the user settings sent to the server. Night mode and the host list
 * are static, so tearDown resets both for later tests.
 */
package com.ss.android.wenda.answer.detail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.AppDataSettingsTest;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.feed.presenter.ArticleDetailFetcher;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.common.wenda.WendaIntentFactory;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The night item of a page's share panel (here an answer's page): it switches night mode on, the
 * listening screens hear it, leaving the page saves it, the next start reads it back, and the user
 * settings the app sends say so.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeItemTest {
    /**
     * Keeps the test server up for the test and records its requests.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @After
    public void tearDown() {
        // Both the host list and night mode are static, so they are reset after the test, even one
        // that fails halfway.
        ArticleDetailFetcher.setWendaHosts(null);
        DialogFactory.setNightMode(false);
    }

    @Test
    public void theNightItemSwitchesNightModeWhichIsKeptForTheNextStart() throws Exception {
        ArticleDetailFetcher.setWendaHosts(Collections.singletonList(FeedTestServer.host().substring("http://".length())));
        FeedTestServer.answers.put("/wenda/v1/answer/detail/6300/", "{\"err_no\":0,\"data\":{\"content\":\""
                + FeedTestServer.host() + "/wenda/page/6300.html\",\"title\":\"Do owls see colours?\","
                + "\"wenda_extra\":{\"qid\":\"6301\",\"title\":\"Do owls see colours?\"}}}");
        // Gives the user settings path an answer, so the send at the end has a reply to get.
        FeedTestServer.answers.put("/service/settings/v2/user/", "{\"message\":\"success\"}");
        Bundle extras = new Bundle();
        extras.putBoolean("view_single_id", true);
        extras.putLong("group_id", 6300L);
        extras.putLong("item_id", 6300L);
        // The controller is kept so the page can be paused later, which is the step that writes
        // the preference.
        ActivityController<NewAnswerDetailActivity> controller = Robolectric.buildActivity(NewAnswerDetailActivity.class,
                WendaIntentFactory.getInstance().createDetailIntent(RuntimeEnvironment.getApplication(), extras)).setup();
        NewAnswerDetailActivity page = controller.get();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.texts(page.getWindow().getDecorView()).contains("Do owls see colours?")));
        // Night mode must start off, or the switch below would prove nothing.
        assertFalse(DialogFactory.isNightMode());
        // a listening screen, as the feed's list adapter (the bus holds its listeners weakly)
        List<Object> heard = new ArrayList<>();
        // Records the first argument of each event, or null when there is none. The local variable
        // keeps the listener reachable until it is unregistered.
        ActionCallback listener = args -> heard.add(args.length > 0 ? args[0] : null);
        EventBus.register(DialogFactory.EVENT_TYPE, listener);

        // The share panel is the latest dialog shown after the more button's handler runs.
        page.onMoreClicked();
        BaseActionDialog panel = (BaseActionDialog) ShadowDialog.getLatestDialog();
        ShareItem night = new ShareItem();
        night.type = 14;
        // The panel is driven directly with a hand-made item and a null view, not by a click in
        // its grid.
        panel.onShareAction(night, null, panel);
        assertTrue(DialogFactory.isNightMode());
        assertTrue(heard.toString(), heard.contains(Boolean.TRUE));
        // The panel stays open after the item acts.
        assertTrue(panel.isShowing());
        EventBus.unregister(DialogFactory.EVENT_TYPE, listener);

        // Pausing the page is what writes night_mode_toggled to the app_setting preferences.
        controller.pause();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("night_mode_toggled", false));
        // Night mode is reset to false before the load, so the true that follows can only come
        // from the saved preference.
        DialogFactory.setNightMode(false);
        AppDataSettingsTest.newAppData().loadSettings(prefs);
        assertTrue(DialogFactory.isNightMode());

        // the settings the app sends when its settings screen is left
        AppData.getInstance().sendUserSettings(false);
        // The test waits until the settings request has reached the server before reading its
        // body.
        assertTrue(FeedTestServer.await(() -> FeedTestServer.request("/service/settings/v2/user/") != null));
        // The body is JSON, and night_mode is sent as 1 while night mode is on.
        assertEquals(1, new JSONObject(FeedTestServer.body(FeedTestServer.request("/service/settings/v2/user/"))).getInt("night_mode"));
    }
}
