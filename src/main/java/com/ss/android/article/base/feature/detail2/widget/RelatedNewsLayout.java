/*
 * Vertical list that turns related articles into rows. For each entry it inflates
 * new_related_news_item at a fixed 45dp height, wraps the row's views in a RelatedNewsItem stored
 * as the row's tag, and binds title, label, stroke colors, font size and theme. setTextSize later
 * walks the children and casts those tags back, so each child's tag must be a RelatedNewsItem or
 * null.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.detail.R;

import java.util.List;

public final class RelatedNewsLayout extends LinearLayout {

    public RelatedNewsLayout(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		
		AppData.getInstance3();
		AppData.isGuardPassed();
        setBackgroundResource(AppHelpers.themedRes(R.drawable.new_bg_detail_action));
	}

	/**
	 * An empty list adds nothing and a null list throws on size(); new rows are appended after any
	 * rows already present.
	 */
	public final void bindNews(List<ArticleInfo.RelatedNews> relateNews, long groupId) {
        int count = relateNews.size();
        if (count > 0) {
            for (int i = 0; i < count; i ++) {
            	//加载相关新闻的item布局
               View newsView = inflate(getContext(), R.layout.new_related_news_item, null);
               // 45dp converted to pixels, e.g. 90px at density 2.
               int itemHeight = (int) DimensUtils.dip2Px(getContext(), 45.0f);
               addView(newsView, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
               RelatedNewsItem item = new RelatedNewsItem(getContext());
               //根布局
               item.rootView = newsView.findViewById(R.id.root);
               item.labelView = ((TextView) newsView.findViewById(R.id.label));
               //横线
               item.dividerView = ((ImageView) newsView.findViewById(R.id.divider));
               //相关新闻标题
               item.titleView = ((TextView) newsView.findViewById(R.id.title));
               item.rootView.setOnClickListener(item.clickListener);
               newsView.setTag(item);

               // Entries that are null or have a non-positive groupId still get a row and a
               // listener, but no data, colors or theme are bound to them.
               ArticleInfo.RelatedNews newsInfo = relateNews.get(i);
               //绑定相关新闻数据
               if (null != newsInfo && newsInfo.groupId > 0) {
            	   item.info = newsInfo;
            	   item.groupId = groupId;
            	   // Colors are parsed only when a highlight color is present; a malformed color
            	   // string leaves the item without a stroke.
            	   if (!AppHelpers.isEmpty(item.info.highlightColor)) {
            		   try {
            		   item.strokeWidth = (int) DimensUtils.dip2Px(item.context, 0.5F);
            		   item.highlightColor = Color.parseColor(item.info.highlightColor);
            		   // If baseColor fails to parse after highlightColor succeeded, hasStroke
            		   // ends up false, so applyColors ignores the half-set colors.
            		   item.baseColor = Color.parseColor(item.info.baseColor);
            		   item.hasStroke = true;
            		   } catch (RuntimeException e) {
            			   item.hasStroke = false;
            		   }
            	   } else {
            		   item.hasStroke = false;
            	   }
            	   // Stroke colors are applied right away with the current flag; refreshTheme
            	   // below may apply them again when that flag is true.
            	   item.applyColors(AppData.isGuardPassed());
            	   if (item.info != null) {
            		   item.titleView.setText(item.info.title);
            		   // Without label text the label keeps the visibility set in its layout.
            		   if (!AppHelpers.isEmpty(item.info.label)) {
            			   item.labelView.setText(item.info.label);
            			   item.labelView.setVisibility(View.VISIBLE);
            		   }
            	   }
            	   // Out-of-range preferences fall back to index 0; e.g. 7 becomes 0 and 2 stays
            	   // 2.
            	   int fontSize = item.config.fontSizePref;
            	   if (fontSize < 0 || fontSize > 3) {
            		   fontSize = 0;
            	   }
            	   item.titleView.setTextSize(RelatedNewsItem.textSizes[fontSize]);
            	   item.refreshTheme();
               }
               
               //去掉相关新闻最后的一条横线
               if (i == count - 1) {
            	   item.dividerView.setVisibility(View.GONE);
               }
            }
        }
    }

	//设置相关新闻标题的字体大小
    public final void setTextSize(int textSize) {
        // Same clamping as bindNews but based on the array length, so -1 or 4 map to index 0.
        int index = textSize;
        if ((index < 0) || (index > (RelatedNewsItem.textSizes.length - 1)))
            index = 0;
        for (int j = 0; j < getChildCount(); j++) {
            // Children without a tag are skipped.
            RelatedNewsItem item = (RelatedNewsItem) getChildAt(j).getTag();
            if (item != null) {
                item.titleView.setTextSize(RelatedNewsItem.textSizes[index]);
            }
        }
    }


}
