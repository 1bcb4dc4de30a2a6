package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.feed.R;

public final class LastReadViewHolder
  implements Refreshable
{
  public View actionArea;
  public boolean visible;
  public Context context;
  public ViewGroup container;
  public View divider;
  public TextView lastReadText;
  public TextView lastReadLabel;
  public ImageView iconView;
  public String dateText;
  public String timeText;
  public String sourceText;
  public String titleText;
  public String summaryText;
  public String tagText;
  public String linkUrl;
  
  @Override
  public final void refresh()
  {
    // Shows the label and icon again only when the label is gone, so repeated refreshes are
    // cheap. The text colour is reapplied, for example after a theme change.
    if (this.lastReadLabel.getVisibility() == View.GONE)
    {
      this.lastReadLabel.setVisibility(View.VISIBLE);
      this.iconView.setVisibility(View.VISIBLE);
      this.lastReadText.setTextColor(AppHelpers.getColor(this.context, R.color.feed_last_read_des));
    }
  }
}
