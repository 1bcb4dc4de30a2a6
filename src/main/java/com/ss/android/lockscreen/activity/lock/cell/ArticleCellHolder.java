/*
 * Builds and fills the lockscreen page for one article or video cell. createView inflates the
 * layout and caches its child views in fields, so it must run before bind, which reads those
 * fields. bind shows the cell's title, image and play icon, and installs click handlers that
 * capture that cell. A tap on the cell calls the listener's onCellSelected. A tap on the dislike
 * button or its overlay reports a dislike and calls onCellClicked. Both taps also log an analytics
 * event when the manager has a listener.
 */
package com.ss.android.lockscreen.activity.lock.cell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.squareup.picasso.Picasso;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.ScreenPagerAdapter;
import com.ss.android.lockscreen.a.DislikeReporter;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.ScreenUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Until createView runs, the view fields are null, so binding a non-null cell before then throws
 * NullPointerException.
 */
public class ArticleCellHolder implements CellHolder {
    View rootView;
    View cellRoot;
    private ImageView wallpaperView;
    private TextView titleView;
    private View dislikeButton;
    private View dislikeOverlay;
    Context context;
    public View maskView;
    private View playIcon;
    /**
     * Set through setListener and may stay null; in that case taps still log events and report
     * dislikes but notify nobody.
     */
    ScreenPagerAdapter.CellListener listener;

    @Override
    public final View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup, @NonNull Context context) {
        // Inflated without attaching to viewGroup, so the caller must add the returned view
        // itself; viewGroup only supplies layout params.
        rootView = inflater.inflate(R.layout.lockscreen_cell_article, viewGroup, false);
        cellRoot = rootView.findViewById(R.id.cell_root);
        wallpaperView = (ImageView) rootView.findViewById(R.id.img_wallpaper_standard);
        titleView = (TextView) rootView.findViewById(R.id.title);
        playIcon = rootView.findViewById(R.id.play_icon);
        dislikeButton = rootView.findViewById(R.id.dislike);
        dislikeOverlay = rootView.findViewById(R.id.dislike_overlay);
        maskView = rootView.findViewById(R.id.mask);
        // Kept for the dislike handler, which skips DislikeReporter while this is null.
        this.context = context;
        return rootView;
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void bind(Object data) {
        // A non-ScreenCell throws ClassCastException here, while null passes the cast and returns
        // early, leaving whatever the views showed before.
        final ScreenCell cell = (ScreenCell) data;
        if (cell == null) {
            return;
        }

        titleView.setText(cell.title);

        // Each bind replaces the previous click listener, so a reused holder always reports the
        // cell it was last bound to.
        cellRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCellSelected(cell);
                }

                // The event is logged only when the manager has a listener; a JSONException is
                // printed and the event is still sent with the fields added so far, e.g.
                // group_type "video" when hasVideo is true.
                if (LockscreenManager.getInstance().listener != null) {
                    JSONObject ad_extra = new JSONObject();
                    try {
                        ad_extra.put("action", "click_abstract_to_detail");
                        ad_extra.put("group_id", String.valueOf(cell.groupId));
                        ad_extra.put("item_id", String.valueOf(cell.itemId));
                        ad_extra.put("group_type", cell.hasVideo ? "video" : "article");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppHelpers.onEvent("lockscreen_picture", ad_extra);
                }
            }
        });

        // 被删除的cell恢复原位：
        cellRoot.setAlpha(1f);
        cellRoot.setScaleX(1);
        cellRoot.setScaleY(1);

        // One handler serves both the button and the overlay. It logs lockscreen_dislike and calls
        // DislikeReporter before notifying the listener, so reporting happens even with no
        // listener set.
        View.OnClickListener dislikeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cell != null) {
                    final JSONObject dislikeTriggerData = new JSONObject();
                    try {
                        dislikeTriggerData.put("itemId", cell.itemId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (rootView != null && LockscreenManager.getInstance().listener != null) {
                        JSONObject ad_extra = new JSONObject();
                        try {
                            ad_extra.put("group_id", String.valueOf(cell.groupId));
                            ad_extra.put("item_id", String.valueOf(cell.itemId));
                            ad_extra.put("group_type", cell.hasVideo ? "video" : "article");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppHelpers.onEvent("lockscreen_dislike", ad_extra);
                    }

                }
                if (cell != null && context != null) {
                    DislikeReporter.reportDislike(context, cell);
                }

                if (listener != null) {
                    // cellRoot is the view whose alpha and scale bind resets, so anything the
                    // listener changes on it is undone the next time this holder is bound.
                    listener.onCellClicked(cellRoot, cell);
                }
            }
        };
        dislikeButton.setOnClickListener(dislikeClickListener);
        dislikeOverlay.setOnClickListener(dislikeClickListener);

        // The image loads only when the URL is non-empty and the manager's receiver is set;
        // otherwise wallpaperView keeps any image from an earlier bind, and no load callback is
        // passed.
        if (!MiscHelpers.isEmpty(cell.imageUrl) && LockscreenManager.getInstance().receiver != null) {
            Context imageContext = wallpaperView.getContext();
            ImageView imageView = wallpaperView;
            String imageUrl = cell.imageUrl;
            Picasso.with(imageContext).load(imageUrl).into(imageView, null);
        }
        // The play icon is visible only for cells with hasVideo, and is removed from layout (GONE)
        // otherwise.
        ScreenUtils2.setVisibilitySafe(playIcon, cell.hasVideo ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void setListener(ScreenPagerAdapter.CellListener listener) {
        this.listener = listener;
    }
}
