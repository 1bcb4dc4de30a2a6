/*
 * Controls the sofa strip of the picture detail page. The constructor finds the sofa layout and
 * its text in the detail content view, keeps the root container with the detail background color
 * applied, and reads the feed flag once from AppData. Callers set articleInfo.
 * hideIfArticleChanged then hides the strip when that data doesn't belong to the shown article,
 * and setSofaVisible switches it directly.
 */
package com.ss.android.article.base.feature.detail2.picgroup.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.detail2.widget.ad.AdTextLinkLayout;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.detail.R;

/**
 * 图集详情页沙发栏组件.
 */
public final class SofaBar {

    public final Activity activity;//宿主页面
    /**
     * Read once, at construction, from AppData.isGuardPassed; it is not refreshed afterward.
     */
    public boolean isFeedEnabled = false;

    ///////////////////////////////////////////////////////////////////////////
    // widgets
    ///////////////////////////////////////////////////////////////////////////
    public View contentsWrapper;
    /**
     * Private, so its visibility changes only through hideIfArticleChanged and setSofaVisible.
     */
    private View sofaLayout;
    public TextView sofaText;
    public AdTextLinkLayout sofaPanel;
    public ViewGroup container;
    ///////////////////////////////////////////////////////////////////////////
    // attrs
    ///////////////////////////////////////////////////////////////////////////
    public ArticleInfo articleInfo;//沙发数据

    public SofaBar(Activity host, ViewGroup rootView, View detailContentView) {
        this.activity = host;
        this.isFeedEnabled = AppData.getInstance3().isGuardPassed();
        this.container = rootView; // 沙发栏容器
        rootView.findViewById(R.id.ad_layout);
        this.contentsWrapper = detailContentView.findViewById(R.id.contents_wrapper);
        // The sofa layout must exist in detailContentView, since the next line searches inside it.
        this.sofaLayout = detailContentView.findViewById(R.id.sofa_layout);
        this.sofaText = (TextView)sofaLayout.findViewById(R.id.sofa_text);
        DetailStyleApplier.setBackgroundColor(this.container);
    }

    /**
     * 隐藏沙发栏.<br/>
     * 这里需要检查数据一致性,不一致就隐藏
     */
    public final void hideIfArticleChanged(Article article) {
        // This only hides, never shows: with stored groupId 5 and article groupId 7 the strip goes
        // GONE, while equal ids leave it as it is. A null on either side also hides it.
        if (articleInfo == null || article == null || articleInfo.groupId != article.groupId) {
            sofaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否显示Sofa布局
     */
    public final void setSofaVisible(boolean visibility) {
        // true maps to VISIBLE and false to GONE, so the strip gives up its layout space when
        // hidden.
        sofaLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

}
