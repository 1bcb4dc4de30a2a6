/*
 * ViewPager adapter that shows one full-screen image per MediaInfo, loading each page's path with
 * Glide. Pages are created on demand and removed when the pager discards them.
 */
package com.ss.android.bling.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.util.MiscHelpers;
import com.bumptech.glide.Glide;
import com.ss.android.bling.utils.MediaInfo;

import java.util.List;

public final class MediaPagerAdapter extends PagerAdapter {

  private List<MediaInfo> mediaInfos;

  /**
   * Leaves the list null, which getCount reports as zero pages.
   */
  public MediaPagerAdapter() {
  }

  public MediaPagerAdapter(List<MediaInfo> mediaInfos) {
    this.mediaInfos = mediaInfos;
  }

  @Override public final int getCount() {
    return MiscHelpers.isEmpty(mediaInfos) ? 0 : mediaInfos.size();
  }

  @Override public final boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the ImageView itself as the page key, so an identity comparison is
    // enough.
    return view == object;
  }

  @Override public final Object instantiateItem(ViewGroup container, int position) {
    final Context context = container.getContext();
    final ImageView iv = new ImageView(context);
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    container.addView(iv, 0);

    // Glide's override sets the target size to 1080 by 1920 instead of the view's measured size.
    Glide.with(context)
        .load(mediaInfos.get(position).path)
        .apply(MiscHelpers.thumbnailOptions()
            .override(1080, 1920))
        .into(iv);

    return iv;
  }

  @Override public final void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
