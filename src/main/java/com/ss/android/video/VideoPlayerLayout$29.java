/*
 * Click handler for a clarity option whose tag holds a VideoInfo. It marks that option as selected
 * in the player layout and stores the clarity mapped from its definition as the default through
 * VideoClarityHelper. Views with any other tag are ignored.
 */
package com.ss.android.video;

import android.view.View;

import com.ss.android.article.base.feature.video.VideoClarityHelper;
import com.ss.ttvideoengine.model.VideoInfo;

final class VideoPlayerLayout$29 implements View.OnClickListener {
    private VideoPlayerLayout controlLayout;

    VideoPlayerLayout$29(VideoPlayerLayout layout) {
        super();
        this.controlLayout = layout;
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() instanceof VideoInfo) {
            VideoInfo item = (VideoInfo)v.getTag();
            if (item != null) {
                this.controlLayout.setSelectClarityItem(item, v);
                VideoClarityHelper.setDefaultVideoClarity(
                        VideoClarityHelper.getClarity(item.definition));
            }
        }

    }
}
