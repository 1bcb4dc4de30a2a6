/*
 * Share and action dialog for detail pages, using the detail_action_dialog layout. A caller can
 * set pendingTextResId before onCreate to choose the title text. List refreshes and share actions
 * are skipped once the hosting activity is no longer alive.
 */
package com.ss.android.article.base.feature.detail.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.listener.ShareActionListener;

import java.util.EnumSet;

public class DetailActionDialog extends BaseActionDialog {
    /**
     * A title string resource applied once in onCreate. Values of 0 or below leave the layout's
     * title as it is.
     */
    public int pendingTextResId;

    public DetailActionDialog(Activity activity, final ShareActionListener shareActionListener,
            int platformFlags, String shareContent, DisplayMode displayMode, EnumSet<CtrlFlag> ctrlFlags) {
        super(activity, shareActionListener, platformFlags, shareContent, displayMode, ctrlFlags);

        // subscribeFollowMode is called once per dialog construction.
        AppHelpers.subscribeFollowMode();
    }

    private TextView titleView;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.title);
        if (pendingTextResId > 0) {
            titleView.setText(pendingTextResId);
            // Reset to -1 so the pending title counts as used.
            pendingTextResId = -1;
        }

        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(600);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator(2));
        fadeOut.setDuration(400);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.detail_action_dialog;
    }

    @Override
    public final void refreshLists() {
        // When the activity is gone, the parent refresh is skipped entirely.
        if (isActivityAlive()) {
            super.refreshLists();
        }
    }

    @Override
    public final boolean onShareAction(ShareItem item, View panelView, ShareDialog2 shareDialog) {
        // Returns false, meaning not handled, when the activity is no longer alive. Otherwise the
        // result comes from the parent.
        return !isActivityAlive() ? false : super.onShareAction(item, panelView, shareDialog);
    }
}
