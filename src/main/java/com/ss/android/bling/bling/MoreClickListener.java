/*
 * Opens the full template grid when the More button is tapped. It sets the activity's expanded
 * flag to false, keeps the template area at 100dp, swaps More for the down button and installs a
 * five-column GridLayoutManager. It then reloads the adapter with the grid's list, turns off
 * auto-scroll and starts the expand animation.
 */
package com.ss.android.bling.bling;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.android.common.util.AppHelpers;

final class MoreClickListener implements View.OnClickListener {
    private final BlingActivity activity;

    @Override
    public final void onClick(View view) {
        BlingActivity blingActivity = this.activity;
        blingActivity.expanded = false;
        int pixels = AppHelpers.dipToPx(blingActivity, 100.0f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) blingActivity.templateArea
                .getLayoutParams();
        layoutParams.height = pixels;
        blingActivity.templateArea.setLayoutParams(layoutParams);
        blingActivity.moreButton.setVisibility(View.GONE);
        blingActivity.downButton.setVisibility(View.VISIBLE);
        int count = 5;
        // The grid replaces the horizontal LinearLayoutManager that showCollapsedPreview sets.
        blingActivity.details.setLayoutManager(new GridLayoutManager(blingActivity, count));

        // With expanded now false, getVisibleTemplates returns the section's full list rather than
        // the first 10.
        blingActivity.adapter.setTemplates(blingActivity.getVisibleTemplates());
        blingActivity.adapter.setShowHeader(false);
        // Turns off the jump to the selected template that the horizontal row uses.
        blingActivity.adapter.scrollToSelected = false;
        blingActivity.adapter.notifyDataSetChanged();

        blingActivity.animatePreview(true);

        if (blingActivity.selectedSection != null) {

            Object[] objects = new Object[1];
            objects[0] = blingActivity.selectedSection.name;
        }
    }

    /**
     * Instances are made through create(), which returns the listener typed as
     * View.OnClickListener.
     */
    private MoreClickListener(BlingActivity blingActivity) {
        this.activity = blingActivity;
    }

    public static View.OnClickListener create(BlingActivity blingActivity) {

        return new MoreClickListener(blingActivity);
    }
}
