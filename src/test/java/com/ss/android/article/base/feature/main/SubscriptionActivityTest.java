package com.ss.android.article.base.feature.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.subscribe.activity.SubscribeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The subscriptions screen opens with its title and the subscribe list; its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Test
    public void itShowsTheSubscribeListUnderItsTitleAndBackClosesIt() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals(screen.getString(R.string.title_add_subscribe_page),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("tag_subscribe_fragment") instanceof SubscribeFragment);
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
