/*
 * Title-bar activity hosting MinePageFragment. init styles the root and title bar, hides the
 * night-mode overlay and right progress view, adds the fragment once and sends back-button clicks
 * to onBackBtnClick. A back press reopens the launch screen when this activity is the task root.
 */
package com.ss.android.mine;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.newmedia.activity.BaseTitleActivity;

public class MineActivity extends BaseTitleActivity {
    private MinePageFragment mineFragment = null;

    @Override
    public int getLayout()
    {
        return R.layout.mine_activity;
    }

    @Override
    public void init()
    {
        super.init();
        // Sets the day background resource here whatever the current mode.
        mRootView.setBackgroundResource(getDayBackgroundRes());
        // 修改标题栏颜色
        mTitleBar.setBackgroundResource(R.drawable.mine_bg_titlebar);
        
        // Each view is hidden only if the base class created it.
        if (mNightModeOverlay != null) {
            mNightModeOverlay.setVisibility(View.GONE);
        }
        if (mRightProgress != null) {
            mRightProgress.setVisibility(View.GONE);
        }

        AppData.getInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the first init adds the fragment; replace swaps out whatever is in
        // pgc_article_layout, and show makes sure the fragment is visible.
        if (mineFragment == null) {
        	mineFragment = new MinePageFragment();
            transaction.replace(R.id.pgc_article_layout, mineFragment);
        }
        transaction.show(mineFragment);
        transaction.commit();

        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackBtnClick();
            }
        });
        
    }
    
    @Override
    public int getDayBackgroundRes() {
        return R.color.activity_bg_color;
    }
    
    @Override
    public int getNightBackgroundRes() {
        return R.color.activity_bg_color_night;
    }
    
    @Override
    public void onBackPressed()
    {
        if (!isFinishing()) {
            Intent intent = null;
            // The launch intent is taken before finish(); as the task root, finishing would leave
            // the task empty, so the launch screen is started right after.
            if (isTaskRoot()) {
                // 如果为Task的根，需要打开启动页，否则直接退出即可
                intent = AppUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
    
    @Override
    public StatusBarHelper.Config getImmersedStatusBarConfig() {
        // Not fullscreen, with a light status bar over the white status bar color.
        StatusBarHelper.Config config = new StatusBarHelper.Config();
        config.fullscreen = false;
        config.lightStatusBar = true;
        int colorId = R.color.status_bar_color_white;
        config.setStatusBarColorRes(colorId);
        return config;
    }

}
