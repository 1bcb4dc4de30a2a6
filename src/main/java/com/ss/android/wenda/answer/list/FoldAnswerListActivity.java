/*
 * Hosts an AnswerFoldListFragment in the same layout the answer list screen uses and slides the
 * title bar in on each resume. The static start method is the entry point: it packs the question
 * id and optional JSON strings into intent extras and launches the activity.
 */
package com.ss.android.wenda.answer.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.detail2.widget.DetailTitleBar;
import com.ss.android.common.util.StatusBarHelper.Config;
import com.ss.android.newmedia.activity.BaseToastActivity;
import com.ss.android.ugc.R;

public class FoldAnswerListActivity extends BaseToastActivity {
    DetailTitleBar titleBar;

    @Override
    public Config getImmersedStatusBarConfig() {
        return new Config().setStatusBarColorRes(R.color.status_bar_color_white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_activity);
        titleBar = (DetailTitleBar) findViewById(R.id.title_bar);

        Fragment answerFragment = new AnswerFoldListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss runs even if state was already saved, so the fragment may be
        // dropped on restore rather than the commit throwing.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, answerFragment).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the title bar slides in again after
        // returning from another screen.
        titleBar.animateChildrenSlideIn();
    }

    /**
     * Nothing is started when context is null or questionId fails the AppHelpers.isEmpty check;
     * extJson and apiParams are added as extras only when they pass the same check.
     */
    public static void start(Context context, String questionId, String extJson, String apiParams) {
        if (context != null && !AppHelpers.isEmpty(questionId)) {
            Intent intent = new Intent(context, FoldAnswerListActivity.class);
            // The keys "qid", "gd_ext_json" and "api_param" are the names readers of this intent
            // must use.
            intent.putExtra("qid", questionId);
            if (!AppHelpers.isEmpty(extJson)) {
                intent.putExtra("gd_ext_json", extJson);
            }
            if (!AppHelpers.isEmpty(apiParams)) {
                intent.putExtra("api_param", apiParams);
            }
            context.startActivity(intent);
        }
    }
}
