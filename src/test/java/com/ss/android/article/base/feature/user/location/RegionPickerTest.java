/*
 * Runs the region picker in steps, because Robolectric records activities started for a result
 * instead of running them. Each recorded intent is built into the next activity by hand, and each
 * result is handed back by hand with receiveResult. The first test starts the test server itself
 * and points AccountManager2 at it, then follows the editor through a province list and a city
 * list until the picked pair reaches the update request's query. The second test needs no server:
 * it checks that a cancelled city list keeps the provinces open and that a province with no cities
 * finishes at once. tearDown logs the singleton out and stops the server, because no rule does
 * either here.
 */
package com.ss.android.article.base.feature.user.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.user.account.view.AccountEditActivity;
import com.ss.android.article.base.feature.user.location.model.LocationResult;
import com.ss.android.mine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The region picker of the profile editor: the location row opens the provinces of the asset
 * location.json; a province with cities opens them, a city picked ends both screens and the editor
 * posts province and city to the account server (127.0.0.1). A province without cities ends at
 * once; a cancelled city list leaves the provinces open.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {
    /**
     * Path of the update call that carries the picked province and city.
     */
    private static final String UPDATE = "/user/profile/update_extra/";

    @After
    public void tearDown() {
        // Resets the fields the first test set on the shared AccountManager2 singleton.
        AccountManager2.getInstance().isLogin = false;
        AccountManager2.getInstance().userId = 0L;
        FeedTestServer.stop();
    }

    /**
     * Finds a row by its tv_area text and clicks that text view's parent, the row the click is
     * handled on. Each row view is built fresh through the adapter's getView with no recycled
     * view. A name with no row fails the test with an AssertionError naming it.
     */
    private static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_area);
            if (name.equals(row.getText().toString())) {
                ((android.view.View) row.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Starts the province list with a plain intent, as a screen of its own with no editor waiting
     * for its result.
     */
    private static ProvinceSelectedActivity provinces() {
        return Robolectric.buildActivity(ProvinceSelectedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProvinceSelectedActivity.class)).setup().get();
    }

    @Test
    public void aCityPickedIsPostedByTheProfileEditor() throws Exception {
        // Started by hand because this class has no server rule; tearDown stops it.
        FeedTestServer.start();
        String host = "http://127.0.0.1:" + Uri.parse(ApiUrls.CategoryLightUrl).getPort();
        AccountManager2.setHosts(host, host);
        AccountManager2.init(RuntimeEnvironment.getApplication());
        AccountManager2 account = AccountManager2.getInstance();
        account.isLogin = true;
        account.userId = 5L;
        // The audit answer has no area, so the user starts with no region.
        FeedTestServer.answers.put("/2/user/audit_info/", "{\"message\":\"success\",\"data\":{\"current_info\":"
                + "{\"user_id\":5,\"name\":\"Ann\"}}}");
        FeedTestServer.answers.put(UPDATE, "{\"message\":\"success\",\"data\":{}}");
        AccountEditActivity editor = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        // The test clicks the location row only after it becomes enabled.
        assertTrue(FeedTestServer.await(() -> editor.findViewById(R.id.layout_location).isEnabled()));
        editor.findViewById(R.id.layout_location).performClick();
        // Robolectric records the province intent without starting it; the test builds the
        // activity from that intent below.
        ShadowActivity.IntentForResult toProvinces = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ProvinceSelectedActivity.class.getName(), toProvinces.intent.getComponent().getClassName());

        ProvinceSelectedActivity provinces = Robolectric.buildActivity(ProvinceSelectedActivity.class, toProvinces.intent).setup().get();
        ListView list = (ListView) provinces.findViewById(R.id.province_list);
        // 34 rows, the number of provinces in location.json.
        assertEquals(34, list.getAdapter().getCount());
        clickRow(list, "广东");
        ShadowActivity.IntentForResult toCities = shadowOf(provinces).getNextStartedActivityForResult();
        AreaSelectedActivity cities = Robolectric.buildActivity(AreaSelectedActivity.class, toCities.intent).setup().get();
        // The city screen's title is the province it was opened for.
        assertEquals("广东", cities.mTitleView.getText().toString());
        clickRow((ListView) cities.findViewById(R.id.area_list), "深圳");
        // Picking a city finishes the city screen and leaves its result set on it.
        assertTrue(cities.isFinishing());

        // The city screen's code and intent are passed back to the province list by hand, matched
        // to the request by the recorded intent.
        shadowOf(provinces).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(provinces.isFinishing());
        Intent picked = shadowOf(provinces).getResultIntent();
        // The LocationResult's text joins province and city, here "广东" then "深圳".
        assertEquals("广东深圳", picked.<LocationResult>getParcelableExtra("location").toString());
        shadowOf(editor).receiveResult(toProvinces.intent, shadowOf(provinces).getResultCode(), picked);
        // The editor posts after receiving the result, so the test waits for the update call's
        // query to be recorded.
        assertTrue(FeedTestServer.await(() -> FeedTestServer.queries.containsKey(UPDATE)));
        assertEquals("广东", FeedTestServer.queries.get(UPDATE).getQueryParameter("province"));
        assertEquals("深圳", FeedTestServer.queries.get(UPDATE).getQueryParameter("city"));
    }

    @Test
    public void aProvinceWithoutCitiesEndsAtOnceAndACancelledCityListKeepsTheProvinces() {
        ProvinceSelectedActivity provinces = provinces();
        clickRow((ListView) provinces.findViewById(R.id.province_list), "广东");
        // Only the start of the city list is recorded; it is never built.
        Intent toCities = shadowOf(provinces).getNextStartedActivity();
        // A cancel with no data leaves the province list running.
        shadowOf(provinces).receiveResult(toCities, Activity.RESULT_CANCELED, null);
        assertFalse(provinces.isFinishing());

        // This province has no cities, so clicking it finishes the list at once with a result.
        clickRow((ListView) provinces.findViewById(R.id.province_list), "上海");
        assertTrue(provinces.isFinishing());
        LocationResult result = shadowOf(provinces).getResultIntent().getParcelableExtra("location");
        assertEquals("上海", result.province);
        // A province with no cities gives a null area.
        assertEquals(null, result.area);
    }
}
