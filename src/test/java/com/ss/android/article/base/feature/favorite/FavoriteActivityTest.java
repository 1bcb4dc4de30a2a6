package com.ss.android.article.base.feature.favorite;

import static org.junit.Assert.assertNotNull;

import com.ss.android.article.base.feature.FeedTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FeedTestApplication.class)
public class FavoriteActivityTest {
    @Test
    public void opens() throws Exception {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertNotNull(activity.pager);
    }
}
