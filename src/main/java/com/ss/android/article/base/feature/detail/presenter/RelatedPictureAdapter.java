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

/**
 * Two-column grid of related pictures that records impressions only while canLoadMore is true.
 */
public final class RelatedPictureAdapter extends ActionBaseAdapter<GridView>
  implements LifeCycleMonitor2
{
  private Article currentArticle;
  private Context context;
  private int columnCount;
  public boolean canLoadMore;
  private int itemHeight;
  private int itemWidth;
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
    // Half of the screen width minus one gap. Example: (1080 − 20) / 2 = 530, so the height is
    // about 346.
    itemWidth = ((DimensUtils.getScreenWidth(context) - resources.getDimensionPixelOffset(R.dimen.pic_detail_related_picture_horizontal_gap)) / 2);
    itemHeight = ((int)(0.6540881F * itemWidth));
  }

  private Article getItemAt(int position)
  {
    if (items == null)
      return null;
    // Assumes a valid position; an index out of range throws instead of returning null.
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

  @Override
  public long getItemId(int position)
  {
    // The position is used as the id, so ids are not stable when items change.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    RelatedArticlePresenter localRelatedArticlePresenter;
    if (convertView == null)
    {
      convertView = inflater.inflate(R.layout.picture_detail_related_image_item, null);
      localRelatedArticlePresenter = new RelatedArticlePresenter(context, columnCount);
      localRelatedArticlePresenter.imageView = ((NightModeAsyncImageView)convertView.findViewById(R.id.related_imageview));
      localRelatedArticlePresenter.titleView = ((TextView)convertView.findViewById(R.id.title_view));
      localRelatedArticlePresenter.titleView.setLines(2);
      convertView.setTag(localRelatedArticlePresenter);
      ViewGroup.LayoutParams layoutParams = localRelatedArticlePresenter.imageView.getLayoutParams();
      layoutParams.width = itemWidth;
      layoutParams.height = itemHeight;
      localRelatedArticlePresenter.imageView.setLayoutParams(layoutParams);
    }
    else
    {
      localRelatedArticlePresenter = (RelatedArticlePresenter)convertView.getTag();
      // A recycled view without a presenter tag is returned as it is, unbound.
      if (localRelatedArticlePresenter == null)
        return convertView;
    }
    Article localArticle = getItemAt(position);
    if (localArticle != null)
    {
      localRelatedArticlePresenter.itemView = convertView.findViewById(R.id.root);
      localRelatedArticlePresenter.titleView = ((TextView)convertView.findViewById(R.id.title_view));
      localRelatedArticlePresenter.imageView = ((NightModeAsyncImageView)convertView.findViewById(R.id.related_imageview));
      localRelatedArticlePresenter.itemView.setOnClickListener(localRelatedArticlePresenter.clickListener);
      // 0 is used when there is no current article.
      long l = currentArticle == null ? 0L : currentArticle.groupId;
      // Rows with a groupId of 0 or less keep their old title and image but still get an
      // impression key.
      if ((localArticle != null) && (localArticle.groupId > 0L))
      {
        localRelatedArticlePresenter.article = localArticle;
        localRelatedArticlePresenter.fromGroupId = l;
        if (localRelatedArticlePresenter.article != null)
        {
          if (localRelatedArticlePresenter.displayMode == 2)
          {
            localRelatedArticlePresenter.titleView.setText(localRelatedArticlePresenter.article.title);
          }
          else if (localRelatedArticlePresenter.displayMode == 1)
          {
            String title = localRelatedArticlePresenter.article.title;
            // A trailing space is added only to titles that already contain a space.
            if ((!TextUtils.isEmpty(localRelatedArticlePresenter.article.title)) && (localRelatedArticlePresenter.article.title.contains(" ")))
            {
              StringBuilder builder = new StringBuilder();
              builder.append(localRelatedArticlePresenter.article.title).append(" ");
              title = builder.toString();
            }
            if ((localRelatedArticlePresenter.article.keywords != null) && (!localRelatedArticlePresenter.article.keywords.isEmpty()))
            {
              int highlightColor = localRelatedArticlePresenter.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi5));
              localRelatedArticlePresenter.titleView.setText(AppHelpers.highlightKeyword(title, localRelatedArticlePresenter.article.keywords, highlightColor));
            }
            else
            {
              localRelatedArticlePresenter.titleView.setText(title);
            }
            localRelatedArticlePresenter.titleView.setEnabled(localRelatedArticlePresenter.article.publishTime <= 0L);
          }
        }
        NightModeAsyncImageView imageView = localRelatedArticlePresenter.imageView;
        if ((imageView != null) && (localArticle != null) && (localArticle.middleImage != null))
          AppHelpers.showImage(imageView, localArticle.middleImage);
        if (localRelatedArticlePresenter.displayMode != 2)
        {
          int fontSize = localRelatedArticlePresenter.appConfig.fontSize;
          // Font sizes outside 0 to 3 fall back to index 0.
          int i = (fontSize < 0) || (fontSize > 3) ? 0 : fontSize;
          localRelatedArticlePresenter.titleView.setTextSize(ApiUrls.sizeSetL[i]);
        }
        // Colors are reapplied only when night mode differs from the state this presenter last
        // saw, which avoids restyling every bind.
        if ((localRelatedArticlePresenter.displayMode != 2) && (localRelatedArticlePresenter.nightMode != AppData.isGuardPassed()))
        {
          localRelatedArticlePresenter.nightMode = AppData.isGuardPassed();
          boolean nightMode = localRelatedArticlePresenter.nightMode;
          NightModeHelper.setNightMode(localRelatedArticlePresenter.itemView, nightMode);
          if (localRelatedArticlePresenter.article.publishTime > 0L)
            localRelatedArticlePresenter.titleView.setTextColor(localRelatedArticlePresenter.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2_press)));
          else
            localRelatedArticlePresenter.titleView.setTextColor(localRelatedArticlePresenter.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2)));
          int placeholderColor = AppHelpers.themedRes(R.color.ssxinmian1);
          DimensUtils.setPlaceholderColor(localRelatedArticlePresenter.imageView, placeholderColor);
          ColorFilter filter = nightMode ? ErrorCodeResolver.getNightColorFilter() : null;
          localRelatedArticlePresenter.imageView.setColorFilter(filter);
        }
      }
      // The key combines groupId and itemId, so impressions are tracked for each article.
      localRelatedArticlePresenter.init(37, AppHelpers.itemKey(localArticle.groupId, localArticle.itemId));
      if (canRecord())
        startTracking(localRelatedArticlePresenter);
    }
    return convertView;
  }

  @Override
  public void onPause()
  {
    stopRecord();
    resumed = false;
  }

  @Override
  public void onDestroy()
  {
    // The session is saved only if one exists and cacheKey passes the check.
    if ((session != null) && (!AppHelpers.isEmpty(cacheKey)))
      ActionCache.getInstance().packAndClear(session, cacheKey);
  }

  @Override
  public void onResume()
  {
    resumed = true;
    // Recording starts only when there are items; an empty grid stays idle until the next resume.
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
    // Created lazily under type 12 and reused afterwards; it stays null while cacheKey fails the
    // check.
    if ((session == null) && (!AppHelpers.isEmpty(cacheKey)))
      session = ActionCache.getInstance().newSession(12, cacheKey, null);
    return session;
  }
}
