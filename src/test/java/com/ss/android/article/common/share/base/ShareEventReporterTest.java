package com.ss.android.article.common.share.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ss.android.article.common.share.model.CommonShareItem;
import com.ss.android.article.common.share.model.MediaAccountItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareEventReporterTest {

    /**
     * A share item whose getSource value is the id that the event records as groupId.
     */
    private static CommonShareItem video(final long source) {
        return new CommonShareItem() {
            public long getSource() {
                return source;
            }

            public String getShareUrl() {
                return "http://a.example/v";
            }

            public String getTitle() {
                return "video";
            }

            public String getAbstract() {
                return null;
            }

            public com.ss.android.image.model.ImageInfo getImage() {
                return null;
            }
        };
    }

    /**
     * A media account whose id is the value that the event records as mediaId.
     */
    private static MediaAccountItem account(final long id) {
        return new MediaAccountItem() {
            public long getId() {
                return id;
            }

            public String getName() {
                return "name";
            }

            public String getDescription() {
                return null;
            }

            public String getIconUrl() {
                return null;
            }

            public int getUseImage4QQShare() {
                return 0;
            }

            public String getShareUrl() {
                return null;
            }
        };
    }

    /** The WeChat result callback reads the last event's kind, target, ids and extra JSON. */
    @Test
    public void theLastShareEventCarriesWhatTheResultCallbackReads() {
        // handle is never called here; the anonymous subclass exists only to reach reportLink and
        // reportItem.
        ShareEventReporter<Object> reporter = new ShareEventReporter<Object>() {
            public boolean handle(Object item, Object... extras) {
                return false;
            }
        };
        // extraData is set before the first report, yet the link event below has no extra JSON, so
        // link events leave it out.
        reporter.extraData = new JSONObject();

        // Target 1 with no actionType set gives source type 207 and group id 42, the item's
        // source.
        reporter.reportLink(video(42L), 1);
        assertEquals(207, ShareEventReporter.lastEvent.sourceType);
        assertEquals(1, ShareEventReporter.lastEvent.shareTarget);
        assertEquals(42L, ShareEventReporter.lastEvent.groupId);
        assertNull(ShareEventReporter.lastEvent.extraJson);

        // Once actionType is 209, the next link event's source type follows it.
        reporter.actionType = 209;
        reporter.reportLink(video(43L), 0);
        assertEquals(209, ShareEventReporter.lastEvent.sourceType);

        // An account report gives 205 even though actionType is still 209, records id 7 as
        // mediaId, and carries the very extraData object, not a copy.
        reporter.reportItem(account(7L), 0);
        assertEquals(205, ShareEventReporter.lastEvent.sourceType);
        assertEquals(7L, ShareEventReporter.lastEvent.mediaId);
        assertSame(reporter.extraData, ShareEventReporter.lastEvent.extraJson);
    }
}
