/*
 * Shows three message tabs (comments, diggs and system notifications) in a ViewPager, each backed
 * by an UpdateMessageFragment built in init. Indicators above the pager switch pages on click and
 * show a badge count. The count is zeroed when its page is selected, or when a ClearTipEvent
 * naming the current page arrives on the EventBus. The activity registers with the bus in init and
 * unregisters in onDestroy. An intent extra picks the starting tab, and the login screen opens if
 * no user is logged in.
 */
package com.ss.android.article.base.feature.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.R;
import com.ss.android.article.base.ui.MessageTabLineView;
import com.ss.android.article.base.ui.MessageTabLineView$1;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.activity.BaseTitleActivity;

public class MessageTabActvity extends BaseTitleActivity {
    @Subscriber
    public void onClearTipEvent(ClearTipEvent event) {
        // Only the visible tab's badge is cleared; events naming any other tab are ignored.
        if (viewPager != null && viewPager.getCurrentItem() == event.tabIndex) {
            MessageTabIndicator messageTabIndicator = indicators[event.tabIndex];
            messageTabIndicator.setTipNumber(0);
        }
    }

    public static final class ClearTipEvent {
        public int tabIndex;

        public ClearTipEvent(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }
    /**
     * Indexed by page: 0 is comments, 1 is diggs and 2 is system notifications, matching the
     * fragments array.
     */
    MessageTabIndicator[] indicators = new MessageTabIndicator[3];
    ViewPager viewPager;
    private String messageType = "";
    private boolean fromMine = false;
    private MessageTabLineView tabLineView = null;
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Object tag = v.getTag();
            // Reads the page index from the Integer tag set in bindIndicator. Any other tag yields
            // -1 and is ignored, as is a click on the current page.
            int id = tag instanceof Integer ? ((Integer) tag).intValue() : -1;
            if (id != -1 && id != MessageTabActvity.this.viewPager.getCurrentItem()) {
                MessageTabActvity.this.viewPager.setCurrentItem(id, true);
            }
        }
    };
    UpdateMessageFragment[] fragments = new UpdateMessageFragment[3];

    class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        TabPageChangeListener() {
        }

        @Override
        public final void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public final void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public final void onPageSelected(int index) {
            // The swipe overlay is enabled only on the first page.
            MessageTabActvity.this.mSwipeOverlay.setSwipeEnabled(index == 0);
            if (index == 1) {
                // The event records whether a badge was showing, so it must read tipNumber before
                // the setTipNumber(0) call below.
                String tag = MessageTabActvity.this.indicators[1].tipNumber > 0 ? "display_digg_with_badge" : "display_digg_without_badge";
                EventLogger.onEvent(MessageTabActvity.this, "message_list", tag);
            } else if (index == 2) {
                String tag2 = MessageTabActvity.this.indicators[2].tipNumber > 0 ? "display_notification_with_badge" : "display_notification_without_badge";
                EventLogger.onEvent(MessageTabActvity.this, "message_list", tag2);
            }
            MessageTabActvity.this.indicators[index].setTipNumber(0);
        }
    }

    public static void start(Context context, String messageType) {
        Intent intent = createIntent(context, messageType);
        context.startActivity(intent);
    }

    /**
     * Always marks the launch as not coming from the mine screen.
     */
    public static Intent createIntent(Context context, String messageType) {
        Intent intent = new Intent(context, MessageTabActvity.class);
        intent.putExtra("from_mine", false);
        intent.putExtra("update_message_type", messageType);
        return intent;
    }

    @Override
    public void init() {
        super.init();
        EventBus.register(this);
        findViewById(R.id.divide_line);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        Intent data = getIntent();
        if (data != null) {
            fromMine = data.getBooleanExtra("from_mine", false);
            messageType = data.getStringExtra("update_message_type");
        }
        if (AppHelpers.isEmpty(messageType)) {
            // The value "default" matches none of the tab names checked below, so the pager stays
            // on its first page.
            messageType = "default";
        }
        this.fragments[0] = createFragment(4, "comment", fromMine);
        this.fragments[1] = createFragment(4, "digg", fromMine);
        this.fragments[2] = createFragment(5, null, fromMine);
        // A limit of 2 keeps all three pages alive while any one of them is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MessageTabActvity$2(this, getSupportFragmentManager()));
        this.tabLineView = (MessageTabLineView) findViewById(R.id.tab_line);
        MessageTabLineView messageTabLineView = this.tabLineView;
        viewPager.addOnPageChangeListener(new MessageTabLineView$1(messageTabLineView));
        this.indicators[0] = (MessageTabIndicator) findViewById(R.id.reply_tab);
        bindIndicator(this.indicators[0], 0, R.string.update_comment);
        this.indicators[1] = (MessageTabIndicator) findViewById(R.id.digg_tab);
        bindIndicator(this.indicators[1], 1, R.string.update_digg);
        this.indicators[2] = (MessageTabIndicator) findViewById(R.id.notification_tab);
        bindIndicator(this.indicators[2], 2, R.string.system_notify);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        // "reply" selects the comment tab, whose fragment uses the sub type "comment".
        if (!AppHelpers.isEmpty(messageType)) {
            if ("reply".equals(messageType)) {
                viewPager.setCurrentItem(0);
            } else if ("digg".equals(messageType)) {
                viewPager.setCurrentItem(1);
            } else if ("notify".equals(messageType)) {
                viewPager.setCurrentItem(2);
            }
        }
        // The tabs are still built before the login screen opens, so they exist when the user
        // returns.
        if (!AccountManager2.getInstance().isLogin) {
            Bundle args = AppHelpers.loginExtras("title_default", "other");
            AccountManager2.getInstance();
            AccountManager2.startAccountV2(this, args);
        }
    }

    /**
     * The user id is always 0. sub_msg_type is left out when null, as it is for the notification
     * tab.
     */
    private static UpdateMessageFragment createFragment(int updateType, String subMsgType, boolean fromMine) {
        Bundle data = new Bundle();
        data.putLong("user_id", 0L);
        data.putInt("update_type", updateType);
        data.putBoolean("from_mine", fromMine);
        if (subMsgType != null) {
            data.putString("sub_msg_type", subMsgType);
        }
        UpdateMessageFragment f = new UpdateMessageFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * The position stored as the indicator's tag is what tabClickListener reads to pick the page.
     */
    private void bindIndicator(MessageTabIndicator indicator, int position, int titleId) {
        String title = getString(titleId);
        indicator.titleView.setText(title);
        View.OnClickListener listener = tabClickListener;
        indicator.setTag(Integer.valueOf(position));
        indicator.setOnClickListener(listener);
    }

    @Override
    public int getLayout() {
        return R.layout.message_tab_layout;
    }

    @Override
    public int getDayBackgroundRes() {
        return R.color.dihuise1;
    }

    @Override
    public int getNightBackgroundRes() {
        return R.color.yejiandise1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            Intent intent = null;
            // When this activity is the task root, the home screen is started after finishing, so
            // going back does not leave the app.
            if (isTaskRoot()) {
                intent = AppUtils.getHomeIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
