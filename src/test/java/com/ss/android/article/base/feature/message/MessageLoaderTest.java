package com.ss.android.article.base.feature.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ss.android.account.AccountManager2;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.base.feature.update.detail.UpdateListManager;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.feature.update.user.PostWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The update (message) list: MessageTabActvity opens on the reply tab, its list asks the update
 * server for the logged-in user's replies and shows the sender and text of each; a tap on a reply
 * opens the update it concerns. The rules under
 * the update lists (MessageUpdateLoader over UpdateListManager): the cursors a first page, a next
 * page and a refresh send and how their items join the list; the server's refusals and a
 * logged-out list; the first page kept for the next start and shown from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLoaderTest {
    private static final String LIST = "/dongtai/msg/list/v2/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();
    private AccountManager2 account;
    private final List<Integer> errors = new CopyOnWriteArrayList<>();

    private final UpdateListManager.Listener listener = new UpdateListManager.Listener() {
        @Override
        public void onDataReset() {
        }

        @Override
        public void onLoadFinished(boolean homePage, int errorCode, int count, AdClickHandler tips) {
            errors.add(errorCode);
        }

        @Override
        public void onLoadStart() {
        }
    };

    @Before
    public void setUp() throws Exception {
        AccountManager2.init(RuntimeEnvironment.getApplication());
        account = AccountManager2.getInstance();
        account.isLogin = true;
        account.userId = 5L;
    }

    @After
    public void tearDown() {
        account.isLogin = false;
        account.userId = 0L;
    }

    private static String page(boolean hasMore, long... cursors) {
        StringBuilder items = new StringBuilder();
        for (long cursor : cursors) {
            items.append(items.length() == 0 ? "" : ",").append("{\"id\":").append(cursor + 1000)
                    .append(",\"type\":101,\"content\":\"m").append(cursor).append("\",\"cursor\":").append(cursor)
                    .append(",\"user\":{\"user_id\":8,\"screen_name\":\"Ann\"}}");
        }
        return "{\"message\":\"success\",\"data\":{\"has_more\":" + hasMore + ",\"data\":[" + items + "]}}";
    }

    private MessageUpdateLoader start(String actionType) throws InterruptedException {
        MessageUpdateLoader loader = new MessageUpdateLoader(RuntimeEnvironment.getApplication(), actionType);
        loader.listeners.add(listener);
        FeedTestServer.await(() -> !loader.disabled);
        return loader;
    }

    private void await(MessageUpdateLoader loader, int answers) throws InterruptedException {
        FeedTestServer.await(() -> errors.size() >= answers && !loader.loading);
    }

    private static long cursor(MessageUpdateLoader loader, int i) {
        return ((PostWrapper<?>) loader.items.get(i)).cursor;
    }

    @Test
    public void pagesAskByCursorAndJoinTheList() throws Exception {
        FeedTestServer.answers.put(LIST, page(true, 90, 80));
        MessageUpdateLoader loader = start("digg");
        // an empty list with nothing cached asks for the newest page itself, without a cursor
        await(loader, 1);
        assertEquals(1, FeedTestServer.requestsTo(LIST).size());
        assertFalse(FeedTestServer.requestsTo(LIST).get(0), FeedTestServer.requestsTo(LIST).get(0).contains("cursor="));
        assertTrue(FeedTestServer.requestsTo(LIST).get(0), FeedTestServer.requestsTo(LIST).get(0).contains("action_type=digg"));
        assertEquals(2, loader.items.size());
        assertEquals(90L, loader.maxCursor);
        assertEquals(80L, loader.minCursor);

        // the next page asks below the last item; an item already held is not added twice
        FeedTestServer.answers.put(LIST, page(false, 80, 70));
        loader.startLoad(false, 1);
        await(loader, 2);
        assertTrue(FeedTestServer.requestsTo(LIST).get(1), FeedTestServer.requestsTo(LIST).get(1).contains("min_cursor=80"));
        assertEquals(3, loader.items.size());
        assertEquals(70L, cursor(loader, 2));

        // a refresh asks above the first item and puts the new ones on top
        FeedTestServer.answers.put(LIST, page(false, 95));
        loader.startLoad(true, 1);
        await(loader, 3);
        assertTrue(FeedTestServer.requestsTo(LIST).get(2), FeedTestServer.requestsTo(LIST).get(2).contains("max_cursor=90"));
        assertEquals(4, loader.items.size());
        assertEquals(95L, cursor(loader, 0));
        assertEquals(90L, cursor(loader, 1));
        assertEquals(Integer.valueOf(0), errors.get(2));
    }

    @Test
    public void refusalsAndALoggedOutListAreErrors() throws Exception {
        FeedTestServer.answers.put(LIST, "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}");
        MessageUpdateLoader loader = start("comment");
        await(loader, 1);
        assertEquals(Integer.valueOf(105), errors.get(0));
        assertTrue(loader.items.isEmpty());

        FeedTestServer.answers.put(LIST, "{\"message\":\"error\",\"data\":{\"name\":\"other\"}}");
        loader.startLoad(true, 1);
        await(loader, 2);
        assertEquals(Integer.valueOf(18), errors.get(1));

        // logged out, nothing is asked and the load fails
        account.isLogin = false;
        int asked = FeedTestServer.requestsTo(LIST).size();
        loader.startLoad(true, 1);
        await(loader, 3);
        assertEquals(FeedTestServer.requestsTo(LIST).toString(), asked, FeedTestServer.requestsTo(LIST).size());
        assertEquals(Integer.valueOf(18), errors.get(2));
    }

    @Test
    public void theFirstPageIsKeptAndShownFromTheCacheOnTheNextStart() throws Exception {
        FeedTestServer.answers.put(LIST, page(true, 60, 50));
        MessageUpdateLoader first = start(null);
        await(first, 1);
        assertEquals(2, first.items.size());
        Thread.sleep(300); // the cache is written in the background

        int asked = FeedTestServer.requestsTo(LIST).size();
        FeedTestServer.answers.remove(LIST);
        errors.clear();
        MessageUpdateLoader next = start(null);
        FeedTestServer.await(() -> next.items.size() == 2);
        assertEquals(asked, FeedTestServer.requestsTo(LIST).size());
        assertEquals(60L, cursor(next, 0));
        assertEquals("m50", ((PostWrapper<?>) next.items.get(1)).item.content);
        assertEquals(60L, next.maxCursor);
        assertEquals(50L, next.minCursor);
    }

    @Test
    public void theReplyListLoadsFromTheServerAndShows() throws Exception {
        FeedTestServer.answers.put(LIST, "{\"message\":\"success\",\"data\":{\"has_more\":false,"
                + "\"data\":[{\"id\":301,\"type\":101,\"content\":\"Nice photo!\",\"cursor\":90,"
                + "\"create_time\":1500000000,\"user\":{\"user_id\":8,\"screen_name\":\"Ann\"},"
                + "\"dongtai_id\":7701,\"target\":{\"id\":7701}},"
                + "{\"id\":302,\"type\":101,\"content\":\"Where is it?\",\"cursor\":80,"
                + "\"create_time\":1500000100,\"user\":{\"user_id\":9,\"screen_name\":\"Bob\"}}]}}");
        Intent intent = MessageTabActvity.createIntent(RuntimeEnvironment.getApplication(), "reply");
        MessageTabActvity activity = Robolectric.buildActivity(MessageTabActvity.class, intent).setup().get();
        MessageUpdateLoader loader = UpdateManager.getMessageManager(activity, "comment");
        FeedTestServer.await(() -> loader.items.size() == 2 && !loader.loading);

        String request = FeedTestServer.request(LIST);
        assertNotNull(FeedTestServer.requests.toString(), request);
        assertTrue(request, request.contains("action_type=comment"));
        assertTrue(request, request.contains("count=20"));
        assertEquals(0, activity.viewPager.getCurrentItem());
        List<String> shown = FeedTestServer.texts(activity.fragments[0].getView());
        assertTrue(shown.toString(), shown.contains("Ann"));
        assertTrue(shown.toString(), shown.contains("Nice photo!"));
        assertTrue(shown.toString(), shown.contains("Bob"));
        assertTrue(shown.toString(), shown.contains("Where is it?"));

        // a tap on a reply opens the update it concerns
        ListView list = activity.fragments[0].pullRefreshListView.getRefreshableView();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.msg_item_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7701L, detail.getLongExtra("id", 0));
    }

    @Test
    public void anAppTipWithAWebPageAndADownloadOffersBoth() throws Exception {
        FeedTestServer.answers.put(LIST, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"data\":[],"
                + "\"tips\":{\"type\":\"app\",\"id\":77,\"app_name\":\"Weather Now\",\"display_info\":\"Try Weather Now\","
                + "\"display_duration\":30,\"web_url\":\"" + FeedTestServer.host() + "/weather\","
                + "\"download_url\":\"" + FeedTestServer.host() + "/apk/weather.apk\"}}}");
        Intent intent = MessageTabActvity.createIntent(RuntimeEnvironment.getApplication(), "reply");
        MessageTabActvity activity = Robolectric.buildActivity(MessageTabActvity.class, intent).setup().get();
        UpdateMessageFragment fragment = activity.fragments[0];
        FeedTestServer.await(() -> fragment.recommendAd != null);
        assertEquals("Try Weather Now", fragment.recommendView.getText().toString());

        // a tap on the tip: the app is not there, so its dialog offers the web page and the download
        fragment.recommendView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        List<String> buttons = new ArrayList<>();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                buttons.add(button.getText().toString());
            }
        }
        assertTrue(buttons.toString(), buttons.contains(activity.getString(R.string.adsapp_button_web)));
        assertTrue(buttons.toString(), buttons.contains(activity.getString(R.string.adsapp_button_download)));
    }
}
