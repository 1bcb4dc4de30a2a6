/*
 * Runs the article cache's cleanup steps in rotation, one step per loop pass, with the step index
 * and last full-run time kept in statics across calls. Steps go article list, categories, essays,
 * search words, then old rows, and only the fifth step stamps lastRunTime. After that the loop
 * exits until 15 minutes have passed. A call also stops early when the app is in the background or
 * the cache fails to open, and the next call resumes from the saved step.
 */
package com.ss.android.article.base.feature.app.cache;

import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;

public final class DbTaskRunner {
    private static int opIndex = 0;
    private static long lastRunTime = 0;

    public static void run(ArticleCache articleCache) {
        while (true) {
            if (AppData.getInstance3().inBackground) {
                break;
            }

            if (!articleCache.ensureOpen()) {
                break;
            }

            if (Logger.debug() && Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalThreadStateException("DB operation cannot be run in UI thread.");
            }

            // runs at most once every 15 minutes
            if (System.currentTimeMillis() - lastRunTime <= 900000)
                break;

            switch (opIndex) {
                case 0: {
                    articleCache.cleanArticleList();
                    break;
                }
                case 1: {
                    articleCache.cleanCategoryList();
                    break;
                }
                case 2: {
                    articleCache.cleanEssays();
                    break;
                }
                case 3: {
                    articleCache.cleanSearchWords();
                    break;
                }
                case 4: {
                    articleCache.deleteOlderThan(System.currentTimeMillis());
                    lastRunTime = System.currentTimeMillis();
                    break;
                }
                default:
                    break;
            }
            opIndex = (opIndex + 1) % 5;

        }
    }
}
