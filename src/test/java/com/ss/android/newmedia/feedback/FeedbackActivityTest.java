/*
 * Follows the feedback path from the settings screen to the conversation screen against the test
 * server. The list path first gets a canned two-message answer. The settings screen's right_text
 * click is then captured as an intent, and that same intent builds the feedback activity. The test
 * polls the window until the reply's text appears, since the list loads off the main thread. Last,
 * the recorded query shows that the request carried the application's app key.
 */
package com.ss.android.newmedia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.mine.BaseSettingActivity;
import com.ss.android.newmedia.ApiUrls;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen's feedback button opens the user's feedback conversation, asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void theSettingsFeedbackButtonShowsTheConversation() throws Exception {
        // Only the path is kept, as the server's maps are keyed by path.
        String path = Uri.parse(ApiUrls.FEEDBACK_LIST_PATH).getPath();
        FeedTestServer.answers.put(path, "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + "{\"id\":7,\"type\":0,\"content\":\"the app crashes\",\"timestamp\":100},"
                + "{\"id\":8,\"type\":1,\"content\":\"fixed in the next version\",\"timestamp\":200}]}");
        BaseSettingActivity settings = Robolectric.buildActivity(BaseSettingActivity.class).setup().get();
        // right_text comes from the base module's R, not from this package's.
        settings.findViewById(com.ss.android.article.base.R.id.right_text).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());

        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        assertTrue(FeedTestServer.await(() -> {
            // The search adds to the shared list on every poll; only whether the list is empty
            // matters.
            screen.getWindow().getDecorView().findViewsWithText(shown, "fixed in the next version",
                    View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        }));
        // The app key the request sent must equal the application's own.
        assertEquals(BaseApplication.getInstance().getAppKey(),
                FeedTestServer.queries.get(path).getQueryParameter("appkey"));
    }
}
