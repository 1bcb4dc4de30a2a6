package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.model.ArticleInfo2;
import com.ss.android.article.base.ui.VideoAlbumDialog;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.detail.R;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.theme.NightModeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one related-album row and opens the album dialog when the row is tapped.
 */
public final class RelatedAlbumHolder
{
  public View rootView;
  private TextView commentCountView;
  private ImageView dividerView;
  private Context context;
  private AppData appConfig;
  private BaseImageLoader fallbackImageLoader;
  private final View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      onAlbumClick(paramAnonymousView);
    }
  };
  private final NetworkMonitor cacheConfig;
  private boolean nightMode = false;
  private NightModeAsyncImageView rightImageView;
  private TextView albumCountView;
  private TextView videoTagView;
  private TextView videoSourceView;
  private ArticleInfo2 album;
  private long sourceId;
  private TextView titleView;
  private final int imageHeight;
  private final int maxCount;
  private final Resources resources;
  private final int viewType;
  private BaseImageLoader imageLoader;
  private final int imageWidth;

  public RelatedAlbumHolder(Context paramContext, NetworkMonitor networkMonitor, BaseImageLoader imageLoader, BaseImageLoader fallbackImageLoader, int imageWidth, int imageHeight, int viewType, int maxCount)
  {
    context = paramContext;
    cacheConfig = networkMonitor;
    appConfig = AppData.getInstance();
    resources = paramContext.getResources();
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
    this.viewType = viewType;
    this.maxCount = maxCount;
    this.imageLoader = imageLoader;
    this.fallbackImageLoader = fallbackImageLoader;
  }

  /**
   * Does work only when the night-mode state changes; the first call restyles only if
   * isGuardPassed is true, because nightMode starts false.
   */
  public void applyTheme()
  {
    if (nightMode != AppData.isGuardPassed())
    {
      nightMode = AppData.isGuardPassed();
      boolean nm = nightMode;
      NightModeHelper.setNightMode(rootView, nm);
      // The condition is always false, so the title always gets the normal, unpressed color here.
      if (0L > 0L)
        titleView.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2_press)));
      else
        titleView.setTextColor(resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2)));
      this.dividerView.setImageResource(AppHelpers.themedRes(R.color.detail_devider_line_bg));
      this.videoTagView.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi5)));
      this.videoTagView.setBackgroundResource(AppHelpers.themedRes(R.drawable.related_album_lable_bg));
      this.videoSourceView.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi3)));
      this.commentCountView.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi3)));
      this.albumCountView.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi12)));
      this.albumCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, AppHelpers.themedRes(R.drawable.collect_video_details));
    }
  }

  /**
   * Ignores a null album, which leaves the previous binding on screen. bindViews must run first or
   * the views are null.
   */
  public void bind(ArticleInfo2 albumInfo, long groupId)
  {
    if (albumInfo == null)
      return;
    album = albumInfo;
    sourceId = groupId;
    if (album != null)
    {
      this.titleView.setText(album.title);
      // Always false, so the title is always shown enabled with the unread color.
      boolean readStatus = 0L > 0L;
      this.titleView.setTextColor(this.resources.getColorStateList(AppHelpers.themedRes(readStatus ? R.color.ssxinzi2_press : R.color.ssxinzi2)));
      this.titleView.setEnabled(!readStatus);
      this.commentCountView.setText(DimensUtils.formatCount(album.commentCount) + context.getString(R.string.album_count_prefix));
      this.videoSourceView.setText(album.source);
      this.albumCountView.setText(DimensUtils.formatCount(album.commentCount));
      this.videoTagView.setText(album.showTag);
    }
    ImageInfo middleImage = album.middleImage;
    if (middleImage != null)
      AppHelpers.showImage(rightImageView, middleImage);
    int i = appConfig.fontSize;
    // Only values 0 to 3 index the size table; anything else falls back to index 0.
    if ((i < 0) || (i > 3))
      i = 0;
    this.titleView.setTextSize(AltCommentTabLayoutIds.altTabColorIds[i]);
    applyTheme();
  }

  public void bindViews(View paramView)
  {
    rootView = paramView.findViewById(R.id.root);
    dividerView = ((ImageView)paramView.findViewById(R.id.divider));
    titleView = ((TextView)paramView.findViewById(R.id.title));
    rightImageView = ((NightModeAsyncImageView)paramView.findViewById(R.id.right_image));
    albumCountView = ((TextView)paramView.findViewById(R.id.right_album_count));
    videoSourceView = ((TextView)paramView.findViewById(R.id.video_source));
    commentCountView = ((TextView)paramView.findViewById(R.id.comment_count));
    videoTagView = ((TextView)paramView.findViewById(R.id.video_tag));
    NightModeAsyncImageView localNightModeAsyncImageView = rightImageView;
    int i = imageWidth;
    int j = imageHeight;
    ViewGroup.LayoutParams layoutParams = localNightModeAsyncImageView.getLayoutParams();
    if (layoutParams != null)
    {
      if (i > 0)
        layoutParams.width = i;
      if (j > 0)
        layoutParams.height = j;
      localNightModeAsyncImageView.setLayoutParams(layoutParams);
    }
    rootView.setOnClickListener(clickListener);
  }

  /**
   * Logs the click, marks the detail clicked, then opens the album dialog only when the context is
   * a DetailView.
   */
  public void onAlbumClick(View paramView)
  {
    if (paramView == null)
      return;
    // Any throwable, including a null album on its first field access, is caught and printed, so a
    // tap never crashes the screen.
    try
    {
      // The subject id is attached as JSON only when it is positive; otherwise the shorter event
      // form is used.
      if (album.videoSubjectId > 0L)
      {
        JSONObject localJSONObject = new JSONObject();
        try
        {
          localJSONObject.put("video_subject_id", album.videoSubjectId);
        }
        catch (JSONException localJSONException)
        {
        }
        EventLogger.onEvent(context, "video", "detail_click_album", album.mediaId, 0L, localJSONObject);
      }
      else
      {
        EventLogger.onEvent(context, "video", "detail_click_album", album.mediaId, 0L);
      }
      if ((album != null) && (album.detail != null))
        album.detail.setClicked(true);
      if (context instanceof DetailView)
      {
        int i = ((DetailView)context).getSourceType();
        // height left for the album dialog below the detail header and the status bar
        i = DimensUtils.getScreenHeight(context) - i - DimensUtils.getStatusBarHeight(context);
        VideoAlbumDialog albumDialog = new VideoAlbumDialog((Activity)context, cacheConfig, imageLoader, fallbackImageLoader, imageWidth, imageHeight, viewType, maxCount, sourceId, i, album);
        // The panel height is set before showAlbum so that the panel opens at that size.
        albumDialog.albumPanel.layoutParams.height = albumDialog.panelHeight;
        albumDialog.showAlbum();
      }
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
  }
}
