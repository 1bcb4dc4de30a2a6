package com.ss.android.article.base.feature.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.update.detail.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The update (message) list: MessageTabActvity opens on the reply tab, its list asks the update
 * server for the logged-in user's replies and shows the sender and text of each.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private AccountManager2 account;

    @Before
    public void setUp() throws Exception {
        FeedTestServer.start();
        AccountManager2.init(RuntimeEnvironment.getApplication());
        account = AccountManager2.getInstance();
        account.isLogin = true;
        account.userId = 5L;
    }

    @After
    public void tearDown() {
        account.isLogin = false;
        account.userId = 0L;
        FeedTestServer.stop();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theReplyListLoadsFromTheServerAndShows() throws Exception {
        FeedTestServer.answers.put("/dongtai/msg/list/v2/", "{\"message\":\"success\",\"data\":{\"has_more\":false,"
                + "\"data\":[{\"id\":301,\"type\":101,\"content\":\"Nice photo!\",\"cursor\":90,"
                + "\"create_time\":1500000000,\"user\":{\"user_id\":8,\"screen_name\":\"Ann\"}},"
                + "{\"id\":302,\"type\":101,\"content\":\"Where is it?\",\"cursor\":80,"
                + "\"create_time\":1500000100,\"user\":{\"user_id\":9,\"screen_name\":\"Bob\"}}]}}");
        Intent intent = MessageTabActvity.createIntent(RuntimeEnvironment.getApplication(), "reply");
        MessageTabActvity activity = Robolectric.buildActivity(MessageTabActvity.class, intent).setup().get();
        MessageUpdateLoader loader = UpdateManager.getMessageManager(activity, "comment");
        FeedTestServer.await(() -> loader.items.size() == 2 && !loader.loading);

        String request = FeedTestServer.request("/dongtai/msg/list/v2/");
        assertNotNull(FeedTestServer.requests.toString(), request);
        assertTrue(request, request.contains("action_type=comment"));
        assertTrue(request, request.contains("count=20"));
        assertEquals(0, activity.viewPager.getCurrentItem());
        List<String> shown = new ArrayList<>();
        texts(activity.fragments[0].getView(), shown);
        assertTrue(shown.toString(), shown.contains("Ann"));
        assertTrue(shown.toString(), shown.contains("Nice photo!"));
        assertTrue(shown.toString(), shown.contains("Bob"));
        assertTrue(shown.toString(), shown.contains("Where is it?"));
    }
}
