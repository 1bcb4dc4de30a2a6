/*
 * Drives the add-subscription page through Robolectric against FeedTestServer, whose answers map
 * holds a canned JSON body for each request path and whose queries map records the query seen for
 * a path. Each test starts the server itself, and the server is stopped once after the class. The
 * @Before step zeroes the saved sync time and empties the SubscribeManager store, so every test
 * begins with no groups. The first test follows the link through SchemeRouteActivity and
 * AdsAppActivity to the list and then clicks an account. The second test opens the page three
 * times to tell reads from the saved groups apart from reads from the server.
 */
package com.ss.android.article.base.feature.subscribe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.subscribe.model.EntryGroup;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.newmedia.widget.SchemeRouteActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The add-subscription page opened by the app's add_entry link: the groups of accounts of the
 * entry list API on 127.0.0.1 are listed, a group's name before its accounts; an account opens its
 * profile page. The groups are saved: the next opening shows them without asking the server until
 * the sync interval has passed, and keeps them when the server then fails.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryGroupListActivityTest {
    /**
     * Request path of the entry list API, used as the key in both answers and queries.
     */
    private static final String PATH = "/entry/list/v1/";

    @AfterClass
    public static void stopServer() {
        FeedTestServer.stop();
    }

    @Before
    public void forgetTheGroups() {
        // Zeroing the last sync time makes the next opening due for a server sync, and clearing
        // the in-memory groups keeps one test's groups from showing in the next.
        AppData.getInstance3().lastSyncEntryGroupListTime = 0L;
        SubscribeManager.getInstance().store.groups.clear();
    }

    @Test
    public void theLinkListsTheServersGroupsAndAnAccountOpensItsPage() throws Exception {
        FeedTestServer.start();
        FeedTestServer.answers.put(PATH, "{\"message\":\"success\",\"data\":[{\"id\":1,\"name\":\"Technology\","
                + "\"list\":[{\"id\":7101,\"name\":\"Daily Tech\",\"description\":\"Gadgets\"}]},"
                + "{\"id\":2,\"name\":\"Home\",\"list\":[{\"id\":7102,\"name\":\"Garden Life\"}]}]}");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // openUrl must report that it handled the link; the intent it starts from page builds the
        // router, whose own started intent must name the list page.
        assertTrue(SchemeRouteActivity.openUrl(page, "sslocal://add_entry", null));
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        assertEquals(EntryGroupListActivity.class.getName(), intent.getComponent().getClassName());

        EntryGroupListActivity activity = Robolectric.buildActivity(EntryGroupListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.entry_group_list);
        // Loading is asynchronous, so the test polls the adapter until rows() reads the two
        // groups, each followed by its one account, in the server's order.
        assertTrue(FeedTestServer.await(() -> rows(list).equals("Technology;Daily Tech;Home;Garden Life;")));
        // The ListView has no child views until it is measured and laid out; 480 by 1600 pixels
        // leaves room for all four rows, so getChildAt(0) to getChildAt(3) exist.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Group rows are bare TextViews, while account rows hold separate name and description
        // views.
        assertEquals("Technology", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Daily Tech", ((TextView) list.getChildAt(1).findViewById(R.id.entry_name)).getText().toString());
        assertEquals("Gadgets", ((TextView) list.getChildAt(1).findViewById(R.id.description)).getText().toString());
        assertEquals("Home", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals("Garden Life", ((TextView) list.getChildAt(3).findViewById(R.id.entry_name)).getText().toString());

        // Position 3 is Garden Life, the second group's account, so its id 7102 must reach the
        // profile intent as the mediaid extra.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PgcActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(7102L, profile.getLongExtra("mediaid", 0));
    }

    /**
     * Flattens the adapter into names, each ended by ';': an EntryGroup gives its name and any
     * other item is cast to EntryItem for mName. For example, one group with one account gives
     * "Technology;Daily Tech;".
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            rows.append(row instanceof EntryGroup ? ((EntryGroup) row).name : ((EntryItem) row).mName).append(';');
        }
        return rows.toString();
    }

    /** Opens the page and waits for its loads' group events (the cache's, the server's). */
    private static ListView openPage(int events) throws Exception {
        AtomicInteger told = new AtomicInteger();
        // Only events of type 2 are counted. The listener is removed after the wait, so each
        // opening counts from zero.
        SubscribeManager.SubscribeListener counter = event -> told.addAndGet(event.type == 2 ? 1 : 0);
        SubscribeManager.getInstance().addListener(counter);
        EntryGroupListActivity activity = Robolectric.buildActivity(EntryGroupListActivity.class).setup().get();
        // Seeing fewer than the expected number of events before the wait gives up fails the test
        // here.
        assertTrue(FeedTestServer.await(() -> told.get() >= events));
        SubscribeManager.getInstance().removeListener(counter);
        // This wait's result is not asserted; callers check the rows of the returned list
        // themselves.
        FeedTestServer.await(() -> rows((ListView) activity.findViewById(R.id.entry_group_list)).equals("Technology;Daily Tech;"));
        return (ListView) activity.findViewById(R.id.entry_group_list);
    }

    @Test
    public void savedGroupsShowWithoutAskingUntilTheSyncIsDueAndStayWhenTheServerFails() throws Exception {
        FeedTestServer.start();
        FeedTestServer.answers.put(PATH, "{\"message\":\"success\",\"data\":[{\"id\":1,\"name\":\"Technology\","
                + "\"list\":[{\"id\":7201,\"name\":\"Daily Tech\"}]}]}");
        // The first opening, with nothing saved, waits for one group event and must list the
        // server's group.
        assertEquals("Technology;Daily Tech;", rows(openPage(1)));

        // Dropping the answer and the recorded query, then clearing the in-memory groups, means
        // that rows shown next can only come from the saved groups, and that any recorded query
        // proves the server was asked.
        FeedTestServer.answers.remove(PATH);
        FeedTestServer.queries.remove(PATH);
        SubscribeManager.getInstance().store.groups.clear();
        assertEquals("Technology;Daily Tech;", rows(openPage(1)));
        // The sync time is still recent, so this opening must not have queried the server.
        assertFalse(FeedTestServer.queries.containsKey(PATH));

        // With the sync due again, the opening waits for two events (the saved groups' and the
        // server's). The request finds no answer for PATH, yet the rows must remain.
        AppData.getInstance3().lastSyncEntryGroupListTime = 0L;
        SubscribeManager.getInstance().store.groups.clear();
        assertEquals("Technology;Daily Tech;", rows(openPage(2)));
        assertTrue(FeedTestServer.queries.containsKey(PATH));
    }
}
