package com.ss.android.article.base.feature.video;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;

/**
 * Groups a feed cell, its article and the related views for playback handoff. It holds public
 * fields only, with no logic.
 */
public class VideoHolderPlayContext {
    public CellRef mCellRef;
    public Article item;
    public ImageView large_image;
    public ViewGroup related_video_container;
}
