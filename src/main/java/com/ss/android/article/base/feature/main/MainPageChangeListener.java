/*
 * Pager listener for the main activity: a selected page index goes to activity.onCategorySelected,
 * and each scroll callback, after PageScrollDetector's own handling, asks the video controller to
 * sync its position.
 */
package com.ss.android.article.base.feature.main;

import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.newmedia.widget.PageScrollDetector;

final class MainPageChangeListener extends PageScrollDetector {
    private MainActivity2 activity;

    MainPageChangeListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        activity.onCategorySelected(position);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        IVideoController controller = activity.getVideoController();
        // Runs on every scroll frame; skipped when the activity has no video controller.
        if (controller != null) {
            controller.syncPosition(false);
        }
    }
}
