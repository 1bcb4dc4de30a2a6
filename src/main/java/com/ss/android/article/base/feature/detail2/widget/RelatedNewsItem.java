package com.ss.android.article.base.feature.detail2.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail2.DetailUrlProvider;
import com.ss.android.common.event.EventLogger;
import com.ss.android.detail.R;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.theme.NightModeHelper;

/**
 * Holds the views and data of one related-news row and handles its clicks and theme changes.
 */
public final class RelatedNewsItem {
    //字体大小
    public static final int[] textSizes = {16, 16, 16, 16};

    public int strokeWidth;
    public boolean hasStroke;

    public int baseColor;
    public int highlightColor;

    public Context context;
    public View rootView;
    public TextView labelView;
    public ImageView dividerView;
    public TextView titleView;

    public ArticleInfo.RelatedNews info;
    public long groupId;
    /**
     * Nonzero once the row has been clicked; refreshTheme uses it to keep the pressed title color.
     */
    long clickTime;

    public AppData config;
    public final Resources resources;
    private boolean nightMode = false;

    public RelatedNewsItem(Context context) {
        this.config = AppData.getInstance3();
        this.context = context;
        this.resources = context.getResources();
    }

    //点击相关新闻链接
    public final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View paramView) {
            if (paramView != null) {
                try {
                    //tag是该条相关新闻对应的item
                    Object localObject = paramView.getTag();
                    RelatedNewsItem newsItem = null;
                    if ((localObject instanceof RelatedNewsItem))
                        newsItem = (RelatedNewsItem) localObject;
                    if ((newsItem != null) && (newsItem.info != null)
                            && (newsItem.info.groupId > 0)) {
                    	//记录点击相关新闻的时间
                        clickTime = System.currentTimeMillis();
                        newsItem.titleView.setSelected(false);
                        // currentTimeMillis is always positive, so after a click this branch
                        // always runs.
                        if (clickTime > 0) {
                        	//点击相关新闻后，新闻颜色
                            newsItem.titleView.setTextColor(resources.getColor(AppHelpers
                                    .themedRes(R.color.ssxinzi1_press)));
                        }
                        //事件分类，默认为detail
                        String tag = "detail";
                        if (context instanceof DetailUrlProvider) {
                            tag = ((DetailUrlProvider) context).getUrl();
                        }
                        //统计点击相关新闻事件
                        EventLogger.onEvent(context, tag, "click_related",
                        		groupId, 0L);

                        // The event is logged even when there is no url to open.
                        boolean openUrl = !AppHelpers.isEmpty(info.url);
                        if (openUrl) {
                            String url = info.url;
                            AdUrlHandler.openUrl(context, url);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public final void applyColors(boolean nightMode) {
        if (hasStroke) {
            int color = nightMode ? highlightColor : baseColor;
            // mutate keeps the stroke change from spreading to other labels sharing the same
            // background drawable.
            GradientDrawable drawable = (GradientDrawable) labelView.getBackground().mutate();
            drawable.setStroke(strokeWidth, color);
            labelView.setTextColor(color);
        }
    }
    
    public final void refreshTheme() {
    	//是否进入夜间模式
        if (this.nightMode != AppData.isGuardPassed()) {
            this.nightMode = AppData.isGuardPassed();
            boolean nightMode = this.nightMode;
            //设置根布局的背景颜色
            NightModeHelper.applyBackground(rootView, nightMode);
            if (clickTime > 0)
                titleView.setTextColor(resources.getColor(AppHelpers
                        .themedRes(R.color.ssxinzi1_press)));
            else
                titleView.setTextColor(resources.getColor(AppHelpers
                        .themedRes(R.color.ssxinzi1)));
            if (hasStroke) {
                applyColors(nightMode);
            } else {
            	//相关新闻旁边的标签
                labelView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_detail_label));
                labelView.setTextColor(context.getResources().getColor(R.color.ssxinzi6));
            }
            dividerView.setImageResource(AppHelpers
                    .themedRes(R.color.detail_devider_line_bg));
        }
    }
}
