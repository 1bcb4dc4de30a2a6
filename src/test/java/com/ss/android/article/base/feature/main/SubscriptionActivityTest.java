/*
 * Opens SubscriptionActivity under Robolectric against the local FeedTestServer. It checks the
 * title, the subscribe fragment and the back button, then the empty state reached when the server
 * returns no subscriptions.
 */
package com.ss.android.article.base.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.subscribe.activity.EntryGroupListActivity;
import com.ss.android.article.base.feature.subscribe.activity.SubscribeFragment;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The subscriptions screen opens with its title and the subscribe list; its back button closes it;
 * with no subscriptions it shows its empty view, whose button opens the accounts to add.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * Keeps the test server up for each test so the screen's subscription request gets an answer.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void itShowsTheSubscribeListUnderItsTitleAndBackClosesIt() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals(screen.getString(R.string.title_add_subscribe_page),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The list is hosted as a fragment and is found by this tag, not by a view id.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("tag_subscribe_fragment") instanceof SubscribeFragment);
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoSubscriptionsItsButtonOpensTheAccountsToAdd() throws Exception {
        // A success answer whose data array is empty, so the screen ends in its empty state.
        FeedTestServer.answers.put("/entry/subscription_list/v1/",
                "{\"message\":\"success\",\"data\":{\"version\":\"4\",\"refresh\":true,\"data\":[]}}");
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Waits both for the request to reach the server and for the subscribe store to stop
        // loading, so the empty view is checked only after the answer has been applied.
        assertTrue(FeedTestServer.await(() -> FeedTestServer.request("/entry/subscription_list/v1/") != null
                && !SubscribeManager.getInstance().store.loading));
        View add = screen.findViewById(R.id.subscribe_btn_layout);
        assertTrue(add.isShown());
        // The hint is searched for among all texts under the window's decor view, wherever it
        // sits.
        assertTrue(FeedTestServer.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.subscribe_empty_hint_above)));
        // The started activity is read back from the activity's shadow, which records the intent
        // sent by the click.
        add.performClick();
        assertEquals(EntryGroupListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
