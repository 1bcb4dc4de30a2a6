/*
 * Shows the answer list for one question. onCreate inflates the layout, installs an
 * AnswerListFragment in fragment_container, then calls handleIntent, which reads the "qid" extra
 * and logs entry events. The activity registers itself with ActivityStackManager under
 * WENDA_ACTIVITY in onCreate and removes itself in onDestroy, so each live instance is tracked. A
 * successful result for request code 100 raises the fragment's answer count in place.
 */
package com.ss.android.wenda.answer.list;

import android.content.Intent;
import android.os.Bundle;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.presenter.ActivityStackManager;
import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StatusBarHelper.Config;
import com.ss.android.topic.stay.StayTimeActivity;
import com.ss.android.ugc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListActivity extends StayTimeActivity {
    DetailTitleBar titleBar;
    /**
     * Parsed from the "qid" extra and used as the group id for every logged event; it keeps its
     * previous value, 0 before any successful parse, when the extra is missing or not a number.
     */
    private long questionId;
    private String questionIdText;
    private AnswerListFragment answerListFragment;

    @Override
    public Config getImmersedStatusBarConfig() {
        return new Config().setStatusBarColorRes(R.color.status_bar_color_white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_activity);
        titleBar = (DetailTitleBar) findViewById(R.id.title_bar);
        titleBar.setMoreBtnVisibility(false);

        answerListFragment = new AnswerListFragment();
        // commitAllowingStateLoss lets the transaction run even after state has been saved,
        // instead of throwing, at the cost that it may be lost if the activity is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, answerListFragment)
                .commitAllowingStateLoss();

        AppHelpers.swipeRightToClose(this, R.id.fragment_container);

        handleIntent();
        ActivityStackManager.addActivity(ActivityStackManager.Type.WENDA_ACTIVITY, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        titleBar.animateChildrenSlideIn();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }

    @Override
    public final String getCategory() {
        return "question";
    }

    @Override
    public final long getGroupId() {
        return questionId;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            EventLogger.onEvent(this, getCategory(), "enter", getGroupId(), 0L, getExtraJson());
            questionIdText = intent.getStringExtra("qid");
            try {
                // For example "12345" gives 12345, while a null or "abc" value throws, the
                // exception is printed and questionId is left as it was.
                questionId = Long.valueOf(questionIdText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The old and new log formats are independent switches, so go_detail can be sent once,
            // twice or not at all for the same entry.
            if (AppData.getInstance().getAppLogSettings().isAppLogOld()) {
                EventLogger.onEvent(this, "go_detail", getEnterFrom(), questionId, 0L, getExtraJson());
            }
            if (AppData.getInstance().getAppLogSettings().isAppLogNew()) {
                // The new format takes the extras from getExtraJson and adds group_id before
                // sending them through logEvent.
                JSONObject extraJson = getExtraJson();
                try {
                    extraJson.put("group_id", questionId);
                } catch (JSONException e) {
                    //ignore
                }
                logEvent("go_detail", extraJson);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with RESULT_OK counts as one new answer: the count is raised locally and
        // redrawn instead of reloading the list. This happens only while both this activity and
        // the fragment are alive and the fragment already holds a question.
        if (requestCode == 100 && resultCode == RESULT_OK &&
                answerListFragment != null && !isDestroyed()) {
            AnswerListFragment fragment = answerListFragment;
            if (fragment.question != null && !fragment.isDestroyed()) {
                fragment.question.mNormalAnswerCount++;
                fragment.refreshAnswerCount();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStackManager.removeActivity(ActivityStackManager.Type.WENDA_ACTIVITY, this);
    }
}
