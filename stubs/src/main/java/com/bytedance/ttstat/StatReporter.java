// Replaces the maker's com.bytedance.ttstat.StatReporter (not served by any registry): records the
// moment the feed is first shown (see LaunchTracer); in a local test environment it is also logged.
package com.bytedance.ttstat;

import android.content.Context;

import com.bytedance.common.utility.Logger;

public class StatReporter {

    public static void onFeedShown(Context context, boolean localTestEnv) {
        LaunchTracer.mark("feed_shown");
        if (localTestEnv) {
            Logger.w("StatReporter", "feed shown", null);
        }
    }
}
