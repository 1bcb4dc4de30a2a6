/*
 * Checks that AppData's settings round-trip through the app_setting preferences and that a
 * settings fetch from FeedTestServer updates AppData, its AbSettings and the saved copy. Each
 * scenario builds a fresh AppData with newAppData and loads it from the preferences. It then
 * changes it directly or by running SettingsFetchTask with the AppData's handler2, and builds
 * another AppData to stand in for the next start. The server is started once for the whole class
 * rather than per test.
 */
package com.ss.android.article.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.AppInfo;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.newmedia.ApiUrls;
import com.ss.android.newmedia.task.SettingsFetchTask;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * AppData's settings: what the user and the server set is saved to "app_setting" and read back by
 * the next start's AppData; the server's settings answer (a server on 127.0.0.1) reaches AbSettings,
 * the push and font switches and AppData's own switches, and is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataSettingsTest {
    /**
     * Path of the settings endpoint. It is both the key for the server's answer and the suffix
     * ApiUrls.SETTINGS_PATH must end with.
     */
    private static final String SETTINGS = "/service/settings/v2/";

    /**
     * A second AppData as the next start makes it (the app's info from the Application when it gives
     * it); the app's own AppData stays the one the app's services name.
     */
    public static AppData newAppData() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager2.init(app);
        // Uses the Application when it implements AppInfoProvider, otherwise the fixed TestInfo
        // values.
        AppInfoProvider info = app instanceof AppInfoProvider ? (AppInfoProvider) app : new TestInfo(app);
        // Saved before the constructor runs and registered again after it, so whatever the
        // constructor registers under AppInfo.class does not stay. When nothing was registered,
        // nothing is restored.
        AppInfo current = ServiceProvider.getService(AppInfo.class);
        AppData data = new ActivityAppData(info, "images", "wx_app_id", Object.class);
        if (current != null) {
            ServiceProvider.register(AppInfo.class, current);
        }
        return data;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    // ApiUrls builds its endpoints once, when it loads (the app's start loads it): the host is set
    // before the first test's Application
    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestServer.start();
        // A mismatch here means every later fetch would miss the local server, so the whole class
        // fails at once.
        assertEquals(FeedTestServer.host() + SETTINGS, ApiUrls.SETTINGS_PATH);
    }

    @AfterClass
    public static void stopServer() {
        // stop clears the kept queries, responders, files, handlers and requests but not the
        // answers map.
        FeedTestServer.stop();
    }

    private static void fetch(AppData data, boolean withDefault) throws Exception {
        // The task reports through the AppData's handler2, and withDefault decides the query sent:
        // true gives default=1, false gives default=0.
        SettingsFetchTask task = new SettingsFetchTask(RuntimeEnvironment.getApplication(), data.handler2, withDefault);
        task.start();
        // Waits at most 5 s for the request thread. It then idles the main looper so the handler's
        // posted result is applied to AppData before the asserts.
        task.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreSavedAndReadBackAfterARestart() throws Exception {
        AppData data = newAppData();
        data.loadSettings(prefs());
        data.fontSize = 3;
        data.localCityName = "Hangzhou";
        data.allowMobilePlay = true;
        data.pushDlgShowCount = 2;
        // The test requires applySettings to report true for this JSON. Its two keys are read back
        // after the restart as shouldShowListDigg true and temaiArray [4, 5].
        assertTrue(data.applySettings(new JSONObject("{\"temai_array\":[4,5],\"show_list_digg\":1}")));
        // Writes the changed fields and the applied server keys to app_setting. Nothing is read
        // back from disk until a new AppData loads it.
        data.commitSettings(RuntimeEnvironment.getApplication());

        AppData next = newAppData();
        next.loadSettings(prefs());
        assertEquals(3, next.fontSize);
        assertEquals("Hangzhou", next.localCityName);
        assertTrue(next.allowMobilePlay);
        assertEquals(2, next.pushDlgShowCount);
        assertTrue(next.shouldShowListDigg());
        assertEquals("[4, 5]", Arrays.toString(next.temaiArray));
    }

    @Test
    public void theServersSettingsAnswerUpdatesTheSwitchesAndIsSaved() throws Exception {
        AppData data = newAppData();
        data.loadSettings(prefs());
        // Starts false, so the later true can only come from the fetched answer.
        assertFalse(data.getAbSettings().isPushTrackEnabled());
        FeedTestServer.answers.put(SETTINGS, "{\"message\":\"success\",\"data\":{\"app\":{\"push_track_enable\":1,\"push_use_click_track\":1,"
                + "\"tt_lite_share_way\":3,\"bold_font_flag\":1,\"show_push_guide\":1,\"push_guide_style\":2,"
                + "\"comment_hint\":\"From the server\"}}}");
        fetch(data, true);

        assertEquals("default=1", FeedTestServer.queries.get(SETTINGS).getEncodedQuery());
        assertTrue(data.getAbSettings().isPushTrackEnabled());
        assertTrue(data.getAbSettings().isClickTrackEnabled());
        // tt_lite_share_way 3 turns on both isTopShare and isBottomShare.
        assertTrue(data.getAbSettings().isTopShare());
        assertTrue(data.getAbSettings().isBottomShare());
        assertTrue(data.getAbSettings().isTitleBold());
        assertEquals("From the server", data.getCommentHint());
        // saved: the next start reads the server's switches without asking again
        AppData next = newAppData();
        next.loadSettings(prefs());
        assertTrue(next.getAbSettings().isPushTrackEnabled());
        // The push guide style is only checked on the AppData rebuilt from the saved preferences,
        // so this proves it was saved.
        assertEquals(2, next.getPushGuideStyle());
        assertEquals("From the server", next.getCommentHint());
    }

    @Test
    public void aRefusedAnswerChangesNothingAndALaterPartialAnswerKeepsTheEarlierKeys() throws Exception {
        AppData data = newAppData();
        data.loadSettings(prefs());
        // An answer whose message is error is ignored even though its data carries values: the
        // switch stays off and the hint stays empty.
        FeedTestServer.answers.put(SETTINGS, "{\"message\":\"error\",\"data\":{\"app\":{\"push_track_enable\":1,\"comment_hint\":\"no\"}}}");
        fetch(data, false);
        assertEquals("default=0", FeedTestServer.queries.get(SETTINGS).getEncodedQuery());
        assertFalse(data.getAbSettings().isPushTrackEnabled());
        assertEquals("", data.getCommentHint());

        // Two successful answers in a row, the second without quick_login. quick_login still stays
        // 1 in memory and on disk, so a partial answer merges over earlier keys rather than
        // replacing them.
        FeedTestServer.answers.put(SETTINGS, "{\"message\":\"success\",\"data\":{\"app\":{\"comment_hint\":\"first\",\"quick_login\":1}}}");
        fetch(data, false);
        FeedTestServer.answers.put(SETTINGS, "{\"message\":\"success\",\"data\":{\"app\":{\"comment_hint\":\"second\"}}}");
        fetch(data, false);
        assertEquals("second", data.getCommentHint());
        assertEquals(1, data.quickLogin);
        AppData next = newAppData();
        next.loadSettings(prefs());
        assertEquals("second", next.getCommentHint());
        assertEquals(1, next.quickLogin);
    }

    /** The app's info when the Application gives none (the plain Application of the test run). */
    static final class TestInfo implements AppInfoProvider {
        private final Context context;

        TestInfo(Context context) {
            this.context = context;
        }

        @Override public String getVersion() { return "1.0"; }
        @Override public String getFlavor() { return ""; }
        @Override public String getUpdateChannel() { return "local"; }
        @Override public int getVersionCode() { return 1; }
        @Override public String getChannel() { return "local"; }
        @Override public int getAid() { return 35; }
        @Override public String getAppName() { return "news_article_lite"; }
        @Override public String getDeviceId2() { return ""; }
        @Override public String getUserAgent() { return ""; }
        @Override public String getEnvironment() { return ""; }
        @Override public String getRegion() { return ""; }
        @Override public String getTweakedChannel() { return "local"; }
        @Override public long getInstallTime() { return 0; }
        @Override public String getAppKey() { return ""; }
        @Override public int getMinSdkVersion() { return 15; }
        @Override public String getSessionId() { return ""; }
        @Override public Context getContext() { return context; }
        @Override public int getPlatformId() { return 0; }
    }
}
