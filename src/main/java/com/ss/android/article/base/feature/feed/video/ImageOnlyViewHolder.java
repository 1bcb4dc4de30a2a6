/*
 * Holds one ImageView for a feed row; refresh has nothing to reset.
 */
package com.ss.android.article.base.feature.feed.video;

import android.widget.ImageView;

import com.ss.android.article.base.feature.feed.Refreshable;

public final class ImageOnlyViewHolder
  implements Refreshable
{
  public ImageView imageView;
  
  @Override
  public final void refresh() {}
}
