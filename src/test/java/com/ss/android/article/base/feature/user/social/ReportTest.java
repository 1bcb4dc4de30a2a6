/*
 * Opens ReportActivity for user 42 and update 77 against the test server and drives its reason
 * list and commit button. A commit with no reason picked only shows a toast. After the second row
 * is picked, the commit posts to /feedback/1/report_user/, and the "success" answer finishes the
 * activity with RESULT_OK.
 */
package com.ss.android.article.base.feature.user.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A report: ReportActivity on a user shows the report reasons; a commit with no reason is refused
 * with a toast; a reason then picked and committed is posted to the feedback server with the
 * user and the reason, and the server's success closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void aReportRefusedForNoReasonIsPostedOnceAReasonIsPicked() throws Exception {
        FeedTestServer.answers.put("/feedback/1/report_user/", "{\"message\":\"success\"}");
        // The intent's report_type is 1, but the post must carry report_type=2, the tag of the
        // reason picked, so the picked reason decides the type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("report_type", 1).putExtra("user_id", 42L).putExtra("report_user_update_id", 77L);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        LinearLayout options = activity.findViewById(R.id.report_options);
        // Four reason rows are built into the options layout.
        assertEquals(4, options.getChildCount());
        // The second row's tag of 2 is the value that later goes out as report_type.
        View fakeIdentity = options.getChildAt(1);
        assertEquals(2, fakeIdentity.getTag());
        // A commit with nothing picked: one toast and the screen stays open.
        activity.mRightBtn.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        fakeIdentity.performClick();
        activity.mRightBtn.performClick();
        // The activity finishes only after the server's success, so finishing marks the round
        // trip.
        FeedTestServer.await(activity::isFinishing);

        String post = FeedTestServer.request("/feedback/1/report_user/");
        assertNotNull(FeedTestServer.requests.toString(), post);
        assertTrue(post, post.startsWith("POST "));
        // The user id and update id come from the intent extras: 42 and 77.
        assertTrue(post, post.contains("user_id=42"));
        assertTrue(post, post.contains("update_id=77"));
        assertTrue(post, post.contains("report_type=2"));
        assertTrue(activity.isFinishing());
        // Finishing after a successful report sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
