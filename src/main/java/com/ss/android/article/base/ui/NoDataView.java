/*
 * Inflates an empty-state layout of picture, title, subtitle and action button into this
 * LinearLayout and fills it from option objects. setTextOption, setImgOption and setButtonOption
 * each configure one part, and setImgOption also remembers the chosen picture in imageResId. stop
 * drops the picture. refresh, or a later window-visibility change, reloads it through
 * AppHelpers.themedRes and restyles the button.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.dialog.DialogFactory;

/**
 * 无数据视图，只负责显示
 */
public final class NoDataView extends LinearLayout {
    public TextView actionButton;
    private View rootView;
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Holds the picture picked by setImgOption; 0 means none, which skips the picture reload in
     * refresh and onWindowVisibilityChanged.
     */
    private int imageResId;
    public NoDataView(Context context) {
        super(context);

        // Inflating with this as root attaches the layout's views as children and returns this, so
        // rootView is the view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.no_data_view, this);
        imageView = (ImageView) rootView.findViewById(R.id.iv_no_data_img);
        titleView = (TextView) rootView.findViewById(R.id.tv_no_data_tip_big);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_no_data_tip_small);
        actionButton = (TextView) rootView.findViewById(R.id.btn_no_data_action);
    }

    /**
     * The colours and background are looked up through themedRes on each call, so calling again
     * restyles the button for the current theme.
     */
    public void applyActionStyle() {
        if (actionButton != null) {
            Resources resources = getResources();
            int textColorRes = R.color.tv_no_data_action;
            DialogFactory.isNightMode();
            actionButton.setTextColor(resources.getColorStateList(AppHelpers.themedRes(textColorRes)));
            int backgroundRes = R.drawable.btn_no_data_action;
            DialogFactory.isNightMode();
            DimensUtils.setViewBackground(actionButton, AppHelpers.themedRes(backgroundRes));
        }
    }

    public void setTextOption(NoDataTextFactory option) {
        if (option != null) {
            // TextUtils.isEmpty treats null and "" alike, and both hide the title.
            if (!TextUtils.isEmpty(option.text)) {
                titleView.setText(option.text);
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(null)) {
                subtitleView.setText(null);
                subtitleView.setVisibility(VISIBLE);
            } else {
                subtitleView.setVisibility(GONE);
            }
        }
    }

    public void setImgOption(NoDataImageFactory imageOption) {
        if (imageOption != null) {
            // imgType must not be null, because a switch on a null enum throws
            // NullPointerException.
            switch (imageOption.imgType) {
                case NOT_NETWORK:
                    imageResId = R.drawable.ic_not_network_loading;
                    break;
                case NOT_FAVORITE:// 如果是收藏，则显示收藏相关
                    imageResId = R.drawable.ic_not_favorite_loading;
                    break;
                case NOT_FOUND:
                    imageResId = R.drawable.ic_not_found_loading;
                    break;
                case DELETE_ARTICLE:
                    imageResId = R.drawable.ic_not_delete;
                    break;
                // Any other type keeps the previous imageResId, so the earlier picture is shown
                // again.
                default:
                    break;
            }
            imageView.setImageResource(imageResId);
            // The cast requires the picture's parent to be a LinearLayout.
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            // withImage gives 0, which also zeroes the side and bottom margins; withImageNoMargin
            // leaves -1, which keeps the layout's margins.
            if (imageOption.topMargin >= 0) {
                layoutParams.setMargins(0, imageOption.topMargin, 0, 0);
            }
            // Both sizes must be positive; a single one alone is ignored.
            if (imageOption.height > 0 && imageOption.width > 0) {
                layoutParams.height = imageOption.height;
                layoutParams.width = imageOption.width;
            }
            imageView.setLayoutParams(layoutParams);
        }
    }

    public void setButtonOption(NoDataButtonOption buttonOption) {
        // A null option hides the button; an option without a button item leaves the button as it
        // was.
        if (buttonOption == null) {
            actionButton.setVisibility(GONE);
        } else {
            RetryButtonItem item = buttonOption.button;
            if (item != null) {
                actionButton.setOnClickListener(item.clickListener);
                actionButton.setText(item.text);
                actionButton.setVisibility(VISIBLE);
                if (buttonOption.topMargin >= 0) {
                    LayoutParams layoutParams = (LayoutParams) actionButton.getLayoutParams();
                    layoutParams.topMargin = buttonOption.topMargin;
                    actionButton.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void clearImageBackground() {
        imageView.setBackgroundResource(0);
    }

    /** Shows the view's picture (again, after stop()) and the action button in the current theme. */
    public void refresh() {
        if (imageResId != 0) {
            imageView.setImageResource(AppHelpers.themedRes(imageResId));
        }
        applyActionStyle();
    }

    /** The page stopped: the picture is let go until the view is refreshed or its window shown again. */
    public void stop() {
        // onWindowVisibilityChanged treats this null drawable as the sign to reload.
        imageView.setImageDrawable(null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Reloads only when the window becomes visible, the picture has been dropped and
        // setImgOption picked one; refresh also restyles the button.
        if (visibility == VISIBLE && imageView.getDrawable() == null && imageResId != 0) {
            refresh();
        }
    }
}
