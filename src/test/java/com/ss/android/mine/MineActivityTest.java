/*
 * Drives the mine page through Robolectric, with login state held in the account singleton. Each
 * test builds the page through open(), which also drains the main looper so that posted view
 * updates land before anything is checked. The logged-in test writes the singleton's login fields
 * before building the page, because the page's layouts are checked straight after creation.
 * tearDown resets the login flag so the next test starts logged out. The settings row's click is
 * checked through the shadow's record of started activities, so no settings screen is built.
 */
package com.ss.android.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.account.AccountManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The mine page, opened by the main page's mine button (the class by name): logged out it offers the
 * login and its rows, and its settings row opens the settings screen; logged in it shows the user.
 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @After
    public void tearDown() {
        // The singleton outlives each test, so without this the logged-in state would carry into
        // whichever test runs next; only isLogin is reset, userName stays set.
        AccountManager2.getInstance().isLogin = false;
    }

    private static MineActivity open() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.ss.android.mine.MineActivity");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class, intent).setup().get();
        // Runs whatever creation posted to the main thread, so the visibilities asserted
        // afterwards are the final ones.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theMinePageShowsItsRowsAndLeadsToTheSettings() throws Exception {
        MineActivity activity = open();
        List<String> shown = FeedTestServer.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Following", "Favorites", "Notifications", "Settings")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.usr_info_layout).getVisibility());

        activity.findViewById(R.id.settings_view).performClick();
        // The shadow records the intent instead of starting the activity, so its target and its
        // "tag" extra are read without building the settings screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("news", next.getStringExtra("tag"));
    }

    @Test
    public void aLoggedInUserIsShownInPlaceOfTheLogin() {
        AccountManager2 account = AccountManager2.getInstance();
        // Set before open(), since the login and user layouts are checked right after the page is
        // built.
        account.isLogin = true;
        account.userName = "Wren";
        MineActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.usr_info_layout).getVisibility());
        assertTrue(FeedTestServer.texts(activity.getWindow().getDecorView()).contains("Wren"));
    }
}
