package com.ss.android.article.base.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.frameworks.baselib.network.http.util.ResultHolder;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.SplashAdManager;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.lite.activity.MainActivity;
import com.ss.android.article.lite.activity.SplashActivity;
import com.ss.android.image.ImageManager;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/**
 * The splash ad: the app's start fetches the ads and their pictures (AdManager's AdService, set at
 * the start), and the next start's launcher splash shows one; an ad the server handed out earlier,
 * kept in the preferences "ss_splash_ad" with its image in the image cache, is shown by
 * SplashAdActivity, which leads on (closes) after its
 * display time or opens its landing page when tapped; and the rules by which SplashAdManager
 * picks an ad (its time window, its shape, its cached image); an ad file fetched from its links,
 * whose path the caller's result holder gets.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {
    private static final String AD_API = "/service/14/app_ad/";
    private Context context;
    private SplashAdManager manager;
    private SplashAdManager.AdBundle stored;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState("mounted");
        // the splash closes at once when the app was never paused (nothing to time against); the
        // user left it a quarter of an hour ago, past the ads' leave interval (10 min)
        AppData.getInstance().lastPauseTime = System.currentTimeMillis() - 900_000L;
        // the ads the server handed out at the last fetch, as the app keeps them
        context.getSharedPreferences("ss_splash_ad", 0).edit()
                .putString("splash_str", new JSONArray().put(ad(501L, "splash/501")).toString())
                .putLong("fetch_time", System.currentTimeMillis() - 1000L)
                .commit();
        manager = newManager();
        stored = manager.adBundle;
    }

    /** The process's manager, made once, reads the stored ads when it is made: made anew, as in a new process. */
    private SplashAdManager newManager() throws Exception {
        Field instance = SplashAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SplashAdManager.getInstance(context);
    }

    @After
    public void tearDown() {
        manager.adBundle = stored;
    }

    /** An image splash ad as the ad API gives it. */
    private static JSONObject ad(long id, String uri) throws Exception {
        return new JSONObject()
                .put("id", id).put("ad_id", id).put("type", "web")
                .put("web_url", "http://127.0.0.1/landing/" + id).put("web_title", "Landing")
                .put("display_time", 3).put("max_display_time_ms", 5000)
                .put("expire_seconds", 86400)
                .put("display_density", "1080x1920")
                .put("click_btn", 1).put("skip_btn", 1)
                .put("image_info", new JSONObject().put("uri", uri).put("width", 1080).put("height", 1920));
    }

    @Test
    public void theAppsStartFetchesTheAdsAndTheirPicturesAndTheNextStartShowsTheAd() throws Exception {
        FeedTestServer.start();
        FeedTestServer.files.put("/pictures/901.png", png());
        JSONObject served = ad(901L, "splash/901");
        served.getJSONObject("image_info").put("url_list",
                new JSONArray().put(new JSONObject().put("url", FeedTestServer.host() + "/pictures/901.png")));
        FeedTestServer.answers.put(AD_API, new JSONObject().put("message", "success").put("data",
                new JSONObject().put("splash", new JSONArray().put(served.put("predownload", 31)))).toString());
        try {
            // the app's start sets its ads up (AbstractAppData.loadAndApplyPrefs) and fetches their pictures
            AppData.getInstance().loadAndApplyPrefs(context);
            assertTrue(FeedTestServer.await(() -> manager.adBundle.splashAds.get(0).adId == 901L
                    && manager.isImageAdCached(manager.adBundle.splashAds.get(0).image)));
        } finally {
            FeedTestServer.answers.remove(AD_API);
            FeedTestServer.stop();
        }
        assertEquals(901L, newManager().adBundle.splashAds.get(0).adId);

        // the next start: the launcher's splash shows the stored ad for its display time, then the feed
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launchSplash();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_view)).getDrawable());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdFileFetchedFromItsLinksLeavesItsPathInTheResultHolder() throws Throwable {
        FeedTestServer.start();
        FeedTestServer.files.put("/pictures/902.png", png());
        ResultHolder<String> holder = new ResultHolder<>();
        File dir = new File(context.getCacheDir(), "ads");
        try {
            assertTrue(AdManager.getInstance().downloadFiles(null, -1, null,
                    Collections.singletonList(FeedTestServer.host() + "/pictures/902.png"), dir.getPath(), null, "902", holder, null));
        } finally {
            FeedTestServer.stop();
        }
        assertEquals(new File(dir, "902").getPath(), holder.value);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts a picture in the image cache under the key of the ad's image. */
    private void cacheImage(SplashAdManager.SplashAd ad) throws Exception {
        File file = new File(new ImageManager(context).getImagePath(ad.image.mKey));
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // the launcher's splash, started as the launcher starts it, with the permissions it asks for granted
    private static SplashActivity launchSplash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private static ActivityController<SplashAdActivity> start() {
        Intent intent = new Intent().putExtra("show_type_capability", 1);
        return Robolectric.buildActivity(SplashAdActivity.class, intent).setup();
    }

    @Test
    public void aStoredAdIsShownAndTheSplashLeadsOnAfterItsDisplayTimeOrToItsPage() throws Exception {
        assertEquals(1, manager.adBundle.splashAds.size());
        assertEquals(501L, manager.adBundle.splashAds.get(0).adId);
        cacheImage(manager.adBundle.splashAds.get(0));

        // a page of the app asks for the splash: the action of this app's splash ad starts it
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAdActivity.startSplashIfNeeded(page, false);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(1, intent.getIntExtra("show_type_capability", 0));
        ResolveInfo target = page.getPackageManager().resolveActivity(intent, 0);
        assertEquals(SplashAdActivity.class.getName(), target.activityInfo.name);

        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        ImageView splash = activity.findViewById(R.id.splash_view);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(splash.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_click).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_click_small).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_ignore).getVisibility());

        // the display time (3 s) passes: the splash closes, the app goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());

        // shown again past its splash interval (4 h) and tapped: its landing page opens in the browser
        AdManager.getInstance().setLastAdId(System.currentTimeMillis() - 14_400_000L);
        activity = start().get();
        activity.findViewById(R.id.splash_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/landing/501", next.getDataString());
        assertEquals(501L, next.getLongExtra("ad_id", 0));
        // the page's answer closes the splash; the display timer no longer does before it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(next, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSkipButtonClosesTheSplashAndTapsAfterItAreIgnored() throws Exception {
        useAds(ad(601L, "splash/601"));
        SplashAdActivity activity = start().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ad_ignore).performClick();
        activity.findViewById(R.id.splash_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDownloadAdTappedWithTheStoragePermissionDeniedStillClosesTheSplash() throws Exception {
        useAds(ad(602L, "splash/602").put("type", "app").put("action", "http://127.0.0.1/app/602")
                .put("package", "com.example.game").put("download_url", "http://127.0.0.1/game.apk"));
        SplashAdActivity activity = start().get();
        activity.findViewById(R.id.splash_view).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppAdRefusedTheStorageItsDownloadNeedsLeadsOnToTheFeed() throws Exception {
        useAds(ad(951L, "splash/951").put("type", "app").put("action", "http://127.0.0.1/app/951")
                .put("download_url", "http://127.0.0.1/app/951.apk").put("app_name", "App"));
        AdManager.getInstance().setLastAdId(System.currentTimeMillis() - 14_400_000L);
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = launchSplash();
        assertNull(shadowOf(app).getNextStartedActivity());

        // the ad is tapped and the user refuses the storage (the permission request's code is 0x31)
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.findViewById(R.id.splash_view).performClick();
        splash.onRequestPermissionsResult(0x31, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutAnAdToShowTheSplashClosesAtOnce() throws Exception {
        // the image is not cached
        SplashAdManager.AdBundle bundle = new SplashAdManager.AdBundle();
        bundle.parseSplashAds(new JSONArray().put(ad(701L, "splash/701")), System.currentTimeMillis() - 1000L);
        manager.adBundle = bundle;
        assertTrue(start().get().isFinishing());
    }

    /** Hands the manager ads as a fetch does, with their images cached. */
    private SplashAdManager useAds(JSONObject... ads) throws Exception {
        SplashAdManager.AdBundle bundle = new SplashAdManager.AdBundle();
        JSONArray array = new JSONArray();
        for (JSONObject ad : ads) {
            array.put(ad);
        }
        bundle.parseSplashAds(array, System.currentTimeMillis() - 1000L);
        for (SplashAdManager.SplashAd ad : bundle.splashAds) {
            cacheImage(ad);
        }
        manager.adBundle = bundle;
        return manager;
    }

    @Test
    public void anAdIsPickedOnlyInItsTimeWindowInPortraitAndItsPicksAreCounted() throws Exception {
        JSONObject later = ad(801L, "splash/801").put("display_after", 3600);
        JSONObject expired = ad(802L, "splash/802").put("expire_seconds", 0).put("display_after", 0);
        JSONObject landscape = ad(803L, "splash/803").put("display_density", "1920x1080");
        JSONObject ok = ad(804L, "splash/804");
        // a bad display_density drops it and the ads after it from the list
        JSONObject broken = ad(805L, "splash/805").put("display_density", "axb");
        useAds(later, expired, landscape, ok, broken);
        assertEquals(4, manager.adBundle.splashAds.size());

        SplashAdManager.SplashAd picked = manager.pickSplashAdNow();
        assertNotNull(picked);
        assertEquals(804L, picked.adId);
        assertEquals(3000L, picked.getDisplayTimeMs());
        assertEquals(5000L, picked.getMaxDisplayTimeMs());

        // each ad's check was counted under its result: 1 not yet, 2 expired, 7 not portrait, 0 shown
        // (in the preferences of the context the manager holds: the app's, the first test's here)
        JSONArray logs = new JSONArray(manager.appContext.getSharedPreferences("ss_splash_ad", 0).getString("last_logs", "[]"));
        assertEquals("1", onlyResult(logs, 801L));
        assertEquals("2", onlyResult(logs, 802L));
        assertEquals("7", onlyResult(logs, 803L));
        assertEquals("0", onlyResult(logs, 804L));

        // display times: at least 1 s, at most 40 s
        SplashAdManager.SplashAd shortAd = new SplashAdManager.SplashAd();
        shortAd.parseFromJson(ad(900L, "splash/900").put("display_time", 0).put("display_time_ms", 500), 0L);
        assertEquals(1000L, shortAd.getDisplayTimeMs());
        SplashAdManager.SplashAd longAd = new SplashAdManager.SplashAd();
        longAd.parseFromJson(ad(901L, "splash/901").put("display_time", 50), 0L);
        assertEquals(40000L, longAd.getDisplayTimeMs());
    }

    private static String onlyResult(JSONArray logs, long id) throws Exception {
        for (int i = 0; i < logs.length(); i++) {
            JSONObject entry = logs.getJSONObject(i);
            if (entry.getLong("id") == id) {
                JSONArray history = entry.getJSONArray("history");
                assertEquals(entry.toString(), 1, history.length());
                return history.getJSONObject(0).getString("status");
            }
        }
        throw new AssertionError("no log of ad " + id + " in " + logs);
    }
}
