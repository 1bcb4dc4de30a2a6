/*
 * Screen hosting a SubscribeFragment under a title bar, closed by the back button or a right
 * swipe. On creation it adds a fresh fragment tagged tag_subscribe_fragment, first removing any
 * restored one with that tag in the same transaction, so a recreated activity shows a single
 * instance.
 */
package com.ss.android.article.base.feature.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.feature.subscribe.activity.SubscribeFragment;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.feed.R;
import com.ss.android.newmedia.activity.BaseToastActivity;

public class SubscriptionActivity extends BaseToastActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        if (getSupportFragmentManager() != null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only a restored activity can already hold the tagged fragment, so the lookup is
            // skipped on a fresh start.
            if (null != savedInstanceState) {
                Fragment previousSubscribeFragment = getSupportFragmentManager().findFragmentByTag("tag_subscribe_fragment");
                if(null != previousSubscribeFragment) {
                    transaction.remove(previousSubscribeFragment);
                }
            }
            SubscribeFragment subscribeFragment = new SubscribeFragment();
            transaction.add(R.id.root, subscribeFragment, "tag_subscribe_fragment").commit();
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(R.string.title_add_subscribe_page);
        SwipeOverlayFrameLayout frameLayout = (SwipeOverlayFrameLayout) findViewById(R.id.swipe_overlay_activity);
        frameLayout.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
            // Returning false leaves a left swipe unhandled.
            @Override
            public boolean onSwipeLeft() {
                return false;
            }

            // A right swipe closes the screen and reports the swipe as handled.
            @Override
            public boolean onSwipeRight() {
                finish();
                return true;
            }
        });
    }
}
