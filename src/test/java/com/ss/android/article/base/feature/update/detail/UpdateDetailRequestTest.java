/*
 * Checks UpdateManager.requestUpdateDetail against the local test server, which answers the detail
 * path with the canned body stored for it and records every request. The first test checks what
 * each request carries, by update id with the held copy's modify time or by comment id for source
 * 5, and how the answer's fields fill the returned item. The second test feeds a refusal, an empty
 * data object, a body that is not JSON and a path with no answer, and expects null each time.
 */
package com.ss.android.article.base.feature.update.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.update.user.UpdateItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of an update's detail request (UpdateManager.requestUpdateDetail): an update asked by
 * its id, or (source 5) by a comment's id; the copy held sends its modify time; a refused, empty
 * or broken answer gives no update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetailRequestTest {
    /**
     * Path the test server matches; both the canned answers and the recorded requests are keyed by
     * it.
     */
    private static final String DETAIL = "/dongtai/detail/v7/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void anUpdateIsAskedByItsIdOrByACommentsId() throws Exception {
        // The answer's modify_time (31) differs from the held copy's (30), so the later assertion
        // of 31 shows the returned fields come from the answer. user_digg 1 is what turns into
        // digged == true.
        FeedTestServer.answers.put(DETAIL, "{\"message\":\"success\",\"data\":{\"id\":77,\"content\":\"Sunset\","
                + "\"modify_time\":31,\"digg_count\":4,\"comment_count\":2,\"user_digg\":1}}");
        UpdateItem held = new UpdateItem(77L);
        held.modifyTime = 30L;
        // Source 4 asks by update id, and the held copy's modifyTime of 30 is what goes out as
        // modify_time=30.
        UpdateItem got = UpdateManager.requestUpdateDetail(77L, held, 4);
        // Index 0 is this test's first request to the path; the detail request is expected to have
        // finished by the time the call returns.
        String request = FeedTestServer.requestsTo(DETAIL).get(0);
        assertTrue(request, request.contains("id=77") && request.contains("modify_time=30")
                && request.contains("source=4"));
        // Asking by update id must not send a comment id as well.
        assertFalse(request, request.contains("comment_id"));
        assertEquals(77L, got.id);
        assertEquals("Sunset", got.content);
        assertEquals(31L, got.modifyTime);
        assertEquals(4, got.diggCount);
        assertEquals(2, got.commentCount);
        assertTrue(got.digged);

        // source 5: the id is a comment's; the answer names the update
        UpdateManager.requestUpdateDetail(501L, null, 5);
        // Index 1 is the source-5 request; the same canned answer serves it, and its result is not
        // checked.
        request = FeedTestServer.requestsTo(DETAIL).get(1);
        assertTrue(request, request.contains("comment_id=501") && request.contains("source=5"));
        // With no held copy (null) the request carries no modify_time at all.
        assertFalse(request, request.contains("modify_time"));
    }

    @Test
    public void aRefusedEmptyOrBrokenAnswerGivesNoUpdate() throws Exception {
        // The data carries an id, but the message is "error", so the answer counts as a refusal.
        FeedTestServer.answers.put(DETAIL, "{\"message\":\"error\",\"data\":{\"id\":77}}");
        assertNull(UpdateManager.requestUpdateDetail(77L, null, 4));
        // "success" with an empty data object still gives null.
        FeedTestServer.answers.put(DETAIL, "{\"message\":\"success\",\"data\":{}}");
        assertNull(UpdateManager.requestUpdateDetail(77L, null, 4));
        FeedTestServer.answers.put(DETAIL, "not json");
        assertNull(UpdateManager.requestUpdateDetail(77L, null, 4));
        // The last case leaves the path with no canned answer at all.
        FeedTestServer.answers.remove(DETAIL);
        assertNull(UpdateManager.requestUpdateDetail(77L, null, 4));
        // Four recorded requests show that every failing case still reached the server, so each
        // null came from handling the answer rather than from a skipped request.
        assertEquals(4, FeedTestServer.requestsTo(DETAIL).size());
    }
}
