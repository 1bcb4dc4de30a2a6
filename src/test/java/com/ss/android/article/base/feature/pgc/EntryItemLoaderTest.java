package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.common.share.entry.EntryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A pgc account's entry loaded from the entry profile API on the API host (127.0.0.1): its fields
 * taken from the answer's data, and no entry when the server answers an error.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryItemLoaderTest {
    private static final String PROFILE = "/entry/profile/v1/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** The callback's arguments once the loader answered. */
    private static Object[] load(long mediaId, String answer) throws Exception {
        FeedTestServer.answers.put(PROFILE, answer);
        List<Object[]> got = new ArrayList<>();
        EntryItemLoader.getInstance().loadEntryItem(mediaId, args -> got.add(args));
        FeedTestServer.await(() -> !got.isEmpty());
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void entryComesFromTheProfileApi() throws Exception {
        Object[] result = load(6001L, "{\"message\":\"success\",\"data\":{\"name\":\"Daily Tech\",\"description\":\"Gadgets\","
                + "\"subscribe_count\":12,\"is_subscribed\":true}}");

        assertEquals("6001", FeedTestServer.queries.get(PROFILE).getQueryParameter("id"));
        assertEquals(1, result[0]);
        assertEquals(6001L, result[1]);
        EntryItem item = (EntryItem) result[2];
        assertEquals("Daily Tech", item.mName);
        assertEquals(12, item.mSubscribeCount);
        assertTrue(item.isSubscribed());
        assertEquals(item, EntryItemLoader.getInstance().entryItemCache.get(6001L));
    }

    @Test
    public void errorAnswerGivesNoEntry() throws Exception {
        Object[] result = load(6002L, "{\"message\":\"error\"}");

        assertNull(result[2]);
        assertNull(EntryItemLoader.getInstance().entryItemCache.get(6002L));
    }
}
