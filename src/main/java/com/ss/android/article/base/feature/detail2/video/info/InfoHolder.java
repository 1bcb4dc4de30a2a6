/*
 * Builds the video page's scrolling list inside the given container: a ListView filling the
 * container, with a header inflated from a layout and a comment adapter for the rows. The header's
 * info view goes to a VideoDetailInfoHolder and its related LinearLayout goes to a
 * RelatedVideoSection. Both are given the fragment's article and share one image loader. The info
 * panel also gets an avatar loader and the same digg animation view the comment adapter uses. The
 * holder only wires these parts together; the shown flags start false and nothing here sets them.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.detail.presenter.CommentTabGroup;
import com.ss.android.article.base.feature.detail2.adapter.CommentListAdapter;
import com.ss.android.article.base.feature.detail2.video.VideoDetailFragment;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.detail.R;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;

/**
 * The video page's list under the player: its header holds the info panel (VideoDetailInfoHolder,
 * with the ad button) and the related area (RelatedVideoSection), its rows are the comments of the
 * page's first comment tab. It also keeps which of the header's parts were already logged as shown.
 */
public final class InfoHolder {
    public final View rootView;
    public final ListView listView;
    public final CommentListAdapter commentAdapter;
    public final CommentTabGroup commentData;
    /** The related area: albums, related videos, the large video and the page's ads. */
    public final RelatedVideoSection videoInfo;
    /** The info panel: title, counts, share buttons, publisher row and the ad button. */
    public final VideoDetailInfoHolder adSection;
    /** Whether the page's video plays (the cover's play click asks). */
    public boolean isPlaying;
    /**
     * Starts false; nothing in this class reads or sets these four flags, so the code that logs
     * the header's parts owns them.
     */
    public boolean adShown;
    public boolean albumShown;
    public boolean videoAdShown;
    public boolean embeddedAdShown;

    public InfoHolder(VideoDetailFragment fragment, ViewGroup contentContainer) {
        Activity activity = fragment.getActivity();
        rootView = contentContainer;
        listView = new ListView(activity);
        contentContainer.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(activity);
        View header = inflater.inflate(R.layout.video_detail_info_header, listView, false);
        // One animation view, added to the container over the list, is handed to both the info
        // panel and the comment adapter so their digg animations share it.
        DiggAnimationView diggAnimationView = DiggAnimationView.addToGroup(contentContainer);

        // A single TaskInfo and ImageManager back both loaders built below.
        TaskInfo taskInfo = new TaskInfo();
        ImageManager imageManager = new ImageManager(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The screen's width and height in pixels are passed as the loader's size bounds; the same
        // loader later serves all three image roles of the related area.
        BaseImageLoader imageLoader = new BaseImageLoader(activity, taskInfo, 16, 20, 2, imageManager,
                metrics.widthPixels, metrics.heightPixels);
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.comment_item_user_avatar_size);
        // The avatar loader gets double and half the comment avatar size, e.g. 40 px gives 80 and
        // 20.
        FeedLoader avatarLoader = new FeedLoader(R.drawable.default_sdk_login, taskInfo, imageManager,
                avatarSize << 1, avatarSize / 2, true);

        adSection = new VideoDetailInfoHolder(activity, header.findViewById(R.id.video_detail_info), imageLoader,
                avatarLoader, new ActionController(activity), diggAnimationView);
        adSection.delegate = new VideoDetailInfoHolder.ActionDelegate(fragment);
        adSection.article = fragment.article;

        // The related rows' thumbnails take a third of the screen's width at 16:9.
        int thumbWidth = metrics.widthPixels / 3;
        // With a 1080 px wide screen, the thumbnails come out 360 by 202 px, since 360 * 9 / 16 =
        // 202.5 truncates in int arithmetic.
        videoInfo = new RelatedVideoSection(activity, new NetworkMonitor(activity), inflater,
                (LinearLayout) header.findViewById(R.id.video_detail_related), header, imageLoader, imageLoader,
                imageLoader, thumbWidth, thumbWidth * 9 / 16, metrics.widthPixels, metrics.heightPixels,
                metrics.widthPixels);
        videoInfo.detailItem = fragment.article;

        commentData = new CommentTabGroup(fragment.groupId);
        commentAdapter = new CommentListAdapter(activity, fragment, diggAnimationView);
        // The header is added before setAdapter, since older ListView versions refuse
        // addHeaderView once an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(commentAdapter);
    }
}
