/*
 * Adapts a list of related picture articles to a two-column GridView. getView inflates or reuses a
 * cell, keeps a RelatedArticlePresenter in its tag, binds title, image, font size and theme
 * through that holder, and registers the cell for impression tracking. Tracking comes from
 * ActionBaseAdapter and is gated by canLoadMore in both canRecord overloads. The lifecycle
 * callbacks turn recording on and off, and onDestroy hands the session to ActionCache under
 * cacheKey.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.action.impression.ActionBaseAdapter;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.detail.R;
import com.ss.android.theme.NightModeHelper;

import java.util.List;

public final class RelatedPictureAdapter extends ActionBaseAdapter<GridView>
  implements LifeCycleMonitor2
{
  private Article currentArticle;
  private Context context;
  /**
   * Fixed at 2; it is passed to each RelatedArticlePresenter and matches the halving in the width
   * calculation.
   */
  private int columnCount;
  public boolean canLoadMore;
  private int itemHeight;
  private int itemWidth;
  /**
   * Public and read on every call; a null list makes the adapter report zero items.
   */
  public List<Article> items;
  private LayoutInflater inflater;
  private Resources resources;
  public String cacheKey;

  public RelatedPictureAdapter(Context context, List<Article> articles, Article article)
  {
    items = articles;
    currentArticle = article;
    this.context = context;
    columnCount = 2;
    resources = context.getResources();
    inflater = LayoutInflater.from(context);
    // Half of the screen width less one gap. Example: a 1080 px screen with a 20 px gap gives
    // (1080 - 20) / 2 = 530 px wide, and 0.6540881 * 530 truncates to 346 px high.
    itemWidth = ((DimensUtils.getScreenWidth(context) - resources.getDimensionPixelOffset(R.dimen.pic_detail_related_picture_horizontal_gap)) / 2);
    itemHeight = ((int)(0.6540881F * itemWidth));
  }

  /**
   * A null list gives null, but an index outside the list throws from List.get.
   */
  private Article getItemAt(int position)
  {
    if (items == null)
      return null;
    return items.get(position);
  }

  @Override
  public int getCount()
  {
    if (items == null)
      return 0;
    return items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return getItemAt(position);
  }

  /**
   * Positions serve as ids, so the ids do not follow an item when the list changes.
   */
  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    RelatedArticlePresenter holder;
    // New cells get a holder and a fixed image size once; recycled cells keep both.
    if (convertView == null)
    {
      convertView = inflater.inflate(R.layout.picture_detail_related_image_item, null);
      holder = new RelatedArticlePresenter(context, columnCount);
      holder.imageView = ((NightModeAsyncImageView)convertView.findViewById(R.id.related_imageview));
      holder.titleView = ((TextView)convertView.findViewById(R.id.title_view));
      holder.titleView.setLines(2);
      convertView.setTag(holder);
      ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
      layoutParams.width = itemWidth;
      layoutParams.height = itemHeight;
      holder.imageView.setLayoutParams(layoutParams);
    }
    else
    {
      // A recycled view without a holder tag is returned as is, without binding.
      holder = (RelatedArticlePresenter)convertView.getTag();
      if (holder == null)
        return convertView;
    }
    Article article = getItemAt(position);
    if (article != null)
    {
      // Views are looked up again on every bind and the click listener re-attached, so the holder
      // always points at this cell's views.
      holder.itemView = convertView.findViewById(R.id.root);
      holder.titleView = ((TextView)convertView.findViewById(R.id.title_view));
      holder.imageView = ((NightModeAsyncImageView)convertView.findViewById(R.id.related_imageview));
      holder.itemView.setOnClickListener(holder.clickListener);
      // The opened article's groupId, or 0 without one, is stored as the source of clicks from
      // this cell.
      long l = currentArticle == null ? 0L : currentArticle.groupId;
      // Title, image, size and theme are bound only for a positive groupId; other articles keep
      // whatever the recycled cell showed.
      if ((article != null) && (article.groupId > 0L))
      {
        holder.article = article;
        holder.fromGroupId = l;
        if (holder.article != null)
        {
          // Mode 2 shows the plain title; mode 1 may extend the title, highlight keywords and set
          // the enabled state.
          if (holder.displayMode == 2)
          {
            holder.titleView.setText(holder.article.title);
          }
          else if (holder.displayMode == 1)
          {
            String title = holder.article.title;
            // A title that already contains a space gets one more space appended before
            // highlighting.
            if ((!TextUtils.isEmpty(holder.article.title)) && (holder.article.title.contains(" ")))
            {
              StringBuilder builder = new StringBuilder();
              builder.append(holder.article.title).append(" ");
              title = builder.toString();
            }
            if ((holder.article.keywords != null) && (!holder.article.keywords.isEmpty()))
            {
              int highlightColor = holder.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi5));
              holder.titleView.setText(AppHelpers.highlightKeyword(title, holder.article.keywords, highlightColor));
            }
            else
            {
              holder.titleView.setText(title);
            }
            // Enabled only while publishTime is not positive; this matches the pressed colour
            // chosen below for a positive publishTime.
            holder.titleView.setEnabled(holder.article.publishTime <= 0L);
          }
        }
        NightModeAsyncImageView imageView = holder.imageView;
        if ((imageView != null) && (article != null) && (article.middleImage != null))
          AppHelpers.showImage(imageView, article.middleImage);
        if (holder.displayMode != 2)
        {
          int fontSize = holder.appConfig.fontSize;
          // Settings outside 0..3 fall back to index 0 of sizeSetL.
          int i = (fontSize < 0) || (fontSize > 3) ? 0 : fontSize;
          holder.titleView.setTextSize(ApiUrls.sizeSetL[i]);
        }
        // Theme work runs only when the holder's stored state differs from
        // AppData.isGuardPassed(), so a recycled cell already themed is skipped.
        if ((holder.displayMode != 2) && (holder.nightMode != AppData.isGuardPassed()))
        {
          holder.nightMode = AppData.isGuardPassed();
          boolean nightMode = holder.nightMode;
          NightModeHelper.setNightMode(holder.itemView, nightMode);
          if (holder.article.publishTime > 0L)
            holder.titleView.setTextColor(holder.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2_press)));
          else
            holder.titleView.setTextColor(holder.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2)));
          int placeholderColor = AppHelpers.themedRes(R.color.ssxinmian1);
          DimensUtils.setPlaceholderColor(holder.imageView, placeholderColor);
          // The night colour filter applies only while nightMode is on; otherwise the filter is
          // cleared with null.
          ColorFilter filter = nightMode ? ErrorCodeResolver.getNightColorFilter() : null;
          holder.imageView.setColorFilter(filter);
        }
      }
      // Runs for every non-null article, even one without a positive groupId, keying the holder by
      // the article's group and item ids.
      holder.init(37, AppHelpers.itemKey(article.groupId, article.itemId));
      if (canRecord())
        startTracking(holder);
    }
    return convertView;
  }

  @Override
  public void onPause()
  {
    // Recording stops and the resumed flag is cleared, so nothing more is recorded until onResume.
    stopRecord();
    resumed = false;
  }

  @Override
  public void onDestroy()
  {
    // Hands the session to ActionCache only when one was created and cacheKey is non-empty.
    if ((session != null) && (!AppHelpers.isEmpty(cacheKey)))
      ActionCache.getInstance().packAndClear(session, cacheKey);
  }

  @Override
  public void onResume()
  {
    resumed = true;
    // Recording restarts only when the adapter has items.
    if (getCount() > 0)
      startRecord();
  }

  @Override
  public void onStop()
  {
  }

  @Override
  public boolean canRecord(int position, ActionBaseFragment fragment)
  {
    // Both overloads add canLoadMore to the base check, so while it is false no cell is tracked.
    return (super.canRecord(position, fragment)) && (canLoadMore);
  }

  @Override
  public boolean canRecord()
  {
    return (super.canRecord()) && (canLoadMore);
  }

  @Override
  public ActionSession getSession()
  {
    // Created lazily on the first request once cacheKey is set; with an empty key and no session
    // this returns null.
    if ((session == null) && (!AppHelpers.isEmpty(cacheKey)))
      session = ActionCache.getInstance().newSession(12, cacheKey, null);
    return session;
  }
}
