/*
 * A feed item's info row: inflated once, its child views cached, then filled by bindInfo from an
 * InfoLayoutData. bindInfo walks the items in a fixed order, showing or hiding each one and using
 * a running hasPrev flag to decide which separators appear. updateNightMode recolors text and
 * icons only when the global night-mode flag has changed since it last looked. clearInfo undoes
 * the per-item state and releases the data so the view can take another item. A runnable posted at
 * construction widens the dislike button's touch area.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.NightModeAsyncImageView;

public class NewInfoLayout extends LinearLayout {
    /**
     * Bound data, kept so clearInfo can call release on it; null before the first bind and after
     * clearInfo.
     */
    private InfoLayout.InfoLayoutData info;

    /**
     * Night mode last applied to these views; updateNightMode compares it with AppData so
     * recoloring happens only on a change.
     */
    private boolean nightMode;
    /**
     * Filter put on the avatar and extra image in night mode and taken off again when leaving it.
     */
    private ColorFilter nightColorFilter;

    private TextView fakePgcImg;
    private TextView nameView;
    private TextView authInfoView;
    private TextView shiticiView;
    private TextView labelView;
    private TextView commentView;
    private TextView diggView;
    private TextView timeView;
    private TextView locationView;
    private TextView readedNumView;
    /**
     * dislikeView, imgContainer and mContext are read by TouchDelegateRunnable when it builds the
     * enlarged hit area.
     */
    ImageView dislikeView;
    private NightModeAsyncImageView headImg;
    private NightModeAsyncImageView vttImg;
    LinearLayout imgContainer;
    Context mContext;
    private TouchDelegateRunnable touchDelegateRunnable;

    private View nameDivider; // 名字和合作方之间的.......
    private ImageView shiticiDivider;
    private View commentDivider;
    private View diggDivider;
    private View timeDivider;
    private View locationDivider;
    private View readedNumDivider;

    public NewInfoLayout(Context context) {
        this(context, null);
    }

    public NewInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        // Inflates into this layout itself, so every findViewById below searches the inflated
        // children.
        inflate(getContext(), R.layout.new_info_layout, this);
        setGravity(Gravity.CENTER_VERTICAL);

        AppData.getInstance();
        // Seeds the cached flag from the current mode, so the first updateNightMode call changes
        // nothing unless the mode switched after construction, and the colors from the layout file
        // stay in effect.
        nightMode = AppData.isNightMode();

        fakePgcImg = (TextView) findViewById(R.id.new_info_layout_fake_pgc_img);
        nameView = (TextView) findViewById(R.id.new_info_layout_name);
        authInfoView = (TextView) findViewById(R.id.new_info_layout_auth_info);
        shiticiView = (TextView) findViewById(R.id.new_info_layout_shitici);
        labelView = (TextView) findViewById(R.id.new_info_layout_label);
        commentView = (TextView) findViewById(R.id.new_info_layout_comment);
        diggView = (TextView) findViewById(R.id.new_info_layout_digg);
        readedNumView = (TextView) findViewById(R.id.new_info_layout_readed_num);
        timeView = (TextView) findViewById(R.id.new_info_layout_time);
        locationView = (TextView) findViewById(R.id.new_info_layout_location);

        headImg = (NightModeAsyncImageView) findViewById(R.id.new_info_layout_head_img);
        dislikeView = (ImageView) findViewById(R.id.new_info_layout_dislike);
        vttImg = (NightModeAsyncImageView) findViewById(R.id.new_info_layout_vtt);
        imgContainer = (LinearLayout) findViewById(R.id.new_info_layout_img_container);
        touchDelegateRunnable = new TouchDelegateRunnable();
        // Deferred with post so the hit rect is read later on the UI thread rather than during
        // construction, before dislikeView has been laid out.
        imgContainer.post(touchDelegateRunnable);

        nameDivider = findViewById(R.id.auth_info_divider);
        shiticiDivider = (ImageView) findViewById(R.id.shitici_divider);
        commentDivider = findViewById(R.id.comment_divider);
        diggDivider = findViewById(R.id.digg_divider);
        readedNumDivider = findViewById(R.id.readed_num_divider);
        timeDivider = findViewById(R.id.time_divider);
        locationDivider = findViewById(R.id.location_divider);

        nightColorFilter = ErrorCodeResolver.getNightColorFilter();
        // 加粗
        nameView.getPaint().setFakeBoldText(true);
    }

    /**
     * Null info is logged and ignored, leaving the previous binding on screen. Each optional field
     * shows only when its flag is set and its text passes AppHelpers.isEmpty.
     */
    public final void bindInfo(InfoLayout.InfoLayoutData info) {
        if (info == null) {
            Logger.debug("info is null !!!");
            return;
        }
        // prepare runs before any field is read; clearInfo pairs it with release.
        info.prepare();
        this.info = info;

        // Runs first so that texts set below already carry the current mode's colors.
        updateNightMode();

        if (info.showAvatar) { // 是否显示头像
            // The avatar URL wins over the letter badge; if avatarUrl and sourceName are both
            // empty, neither view's visibility is touched and whatever the last bind left stays on
            // screen.
            if (!AppHelpers.isEmpty(this.info.avatarUrl)) {
                fakePgcImg.setVisibility(GONE);
                headImg.setVisibility(VISIBLE);
                headImg.setUrl(this.info.avatarUrl);
                if (nightMode) {
                    // The filter is only added here; updateNightMode or clearInfo takes it off.
                    headImg.setColorFilter(nightColorFilter);
                }
            } else if (!AppHelpers.isEmpty(this.info.sourceName)) { // 没有头像
                headImg.setVisibility(GONE);
                fakePgcImg.setVisibility(VISIBLE);
                // For a source name "Tech" the badge shows "T" in an 18dp bold, centered letter on
                // a circle background.
                fakePgcImg.setText(this.info.sourceName.substring(0, 1)); // 显示首字
                fakePgcImg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                fakePgcImg.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi7));
                fakePgcImg.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_solid_mian7));
                fakePgcImg.setGravity(Gravity.CENTER);
                fakePgcImg.getPaint().setFakeBoldText(true);
                AppHelpers.roundCorners(fakePgcImg, this.info.sourceIconStyle);
            }
        } else {
            headImg.setVisibility(GONE);
            fakePgcImg.setVisibility(GONE);
        }

        // name
        boolean hasPrev = false;
        // hasPrev records whether an item is already visible to the left, so each divider appears
        // only after another visible item; with the name hidden and auth text shown, for example,
        // nameDivider stays gone.
        if (info.showSourceName && !AppHelpers.isEmpty(this.info.sourceName)) {
            nameView.setVisibility(VISIBLE);
            nameView.setText(this.info.sourceName);
            hasPrev = true;
        } else {
            nameView.setVisibility(GONE);
        }

        // auth_info
        if (info.showAuthInfo && !AppHelpers.isEmpty(this.info.verifiedText)) {
            // The divider between name and verified text shows only when the name is visible.
            setDividerVisible(nameDivider, hasPrev);
            authInfoView.setVisibility(VISIBLE);
            authInfoView.setText(this.info.verifiedText);
            // 优先显示合作方v
            if (this.info.showVerifiedIcon) {
                // When the verified icon is wanted and auth text shows, the icon goes on
                // authInfoView and is removed from nameView, so it appears only once.
                authInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        AppHelpers.themedRes(AppData.isNightMode() ? R.drawable.all_newv : R.drawable.all_newv), 0);
                authInfoView.setCompoundDrawablePadding((int) DimensUtils.dipToPx(getContext(), 3.0f));
                // name view
                if (nameView.getVisibility() == VISIBLE) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    nameView.setCompoundDrawablePadding(0);
                }
            }

            hasPrev = true;
        } else {
            if (info.showVerifiedIcon) {
                // Without auth text the icon falls back onto nameView, but only when the name is
                // showing.
                if (hasPrev && nameView.getVisibility() == VISIBLE) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            AppHelpers.themedRes(AppData.isNightMode() ? R.drawable.all_newv : R.drawable.all_newv), 0);
                    nameView.setCompoundDrawablePadding((int) DimensUtils.dipToPx(getContext(), 3.0f));
                }
            }
            nameDivider.setVisibility(GONE);
            authInfoView.setVisibility(GONE);
        }

        // shitici
        if (info.showShitici && !AppHelpers.isEmpty(this.info.keyword)) {
            // The keyword uses the chain to show its divider but leaves hasPrev unchanged, so on
            // its own it does not make the next divider appear.
            setDividerVisible(shiticiDivider, hasPrev);
            shiticiView.setVisibility(VISIBLE);
            shiticiView.setText(this.info.keyword);
        } else {
            shiticiDivider.setVisibility(GONE);
            shiticiView.setVisibility(GONE);
        }

        // lable
        if (info.showLabel && !AppHelpers.isEmpty(this.info.label)) {
            // The label has no divider and restarts the chain: shown, it sets hasPrev; hidden, it
            // clears hasPrev even when name or keyword are visible, so a visible name with no
            // label leaves commentDivider gone.
            hasPrev = true;
            labelView.setVisibility(VISIBLE);
            int color = AppHelpers.labelTextColor(getContext(), this.info.labelStyle);
            // Label style 3 replaces the color picked by labelTextColor with ssxinzi5.
            if (this.info.labelStyle == 3) {
                AppData.getInstance();
                color = AppHelpers.getColor(mContext, AppData.isNightMode() ? R.color.ssxinzi5 :
                        R.color.ssxinzi5);
            }
            labelView.setTextColor(color);
            labelView.setText(this.info.label);
        } else {
            hasPrev = false;
            labelView.setVisibility(GONE);
        }

        // comment
        if (info.showInfoDesc && !AppHelpers.isEmpty(this.info.infoDesc)) {
            // Comment, digg, read count and time each show their divider after any earlier visible
            // item in the chain and then set hasPrev for the next one.
            setDividerVisible(commentDivider, hasPrev);
            commentView.setVisibility(VISIBLE);
            commentView.setText(this.info.infoDesc);
            hasPrev = true;
        } else {
            commentDivider.setVisibility(GONE);
            commentView.setVisibility(GONE);
        }

        // digg
        if (info.showDiggCount && !AppHelpers.isEmpty(this.info.diggText)) {
            setDividerVisible(diggDivider, hasPrev);
            diggView.setVisibility(VISIBLE);
            diggView.setText(this.info.diggText);
            hasPrev = true;
        } else {
            diggDivider.setVisibility(GONE);
            diggView.setVisibility(GONE);
        }

        // readed num
        if (info.showReadNum && !AppHelpers.isEmpty(this.info.countText)) {
            setDividerVisible(readedNumDivider, hasPrev);
            readedNumView.setVisibility(VISIBLE);
            readedNumView.setText(this.info.countText);
            hasPrev = true;
        } else {
            readedNumDivider.setVisibility(GONE);
            readedNumView.setVisibility(GONE);
        }

        // time
        if (info.showTime && !AppHelpers.isEmpty(this.info.timeText)) {
            setDividerVisible(timeDivider, hasPrev);
            timeView.setVisibility(VISIBLE);
            timeView.setText(this.info.timeText);
            hasPrev = true;
        } else {
            timeDivider.setVisibility(GONE);
            timeView.setVisibility(GONE);
        }

        // location
        if (info.showLocation && !AppHelpers.isEmpty(this.info.location)) {
            // Location is last in the chain, so it does not update hasPrev.
            setDividerVisible(locationDivider, hasPrev);
            locationView.setVisibility(VISIBLE);
            locationView.setText(this.info.location);
        } else {
            locationDivider.setVisibility(GONE);
            locationView.setVisibility(GONE);
        }

        // dislike
        if (info.showDislike || info.forceShowDislike) {
            dislikeView.setVisibility(VISIBLE);
        } else {
            dislikeView.setVisibility(GONE);
        }

        // The extra image is only made visible here; when showVtt is off or extraText is empty its
        // visibility is untouched, and clearInfo is what hides it.
        if (info.showVtt && !AppHelpers.isEmpty(this.info.extraText)) { // vtt
            vttImg.setVisibility(VISIBLE);
            vttImg.setUrl(this.info.extraText);
            if (nightMode) {
                vttImg.setColorFilter(nightColorFilter);
            }
        }
    }

    /**
     * Hidden dividers use GONE rather than INVISIBLE, so they take no room in the row.
     */
    private static void setDividerVisible(View divider, boolean visible) {
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    /**
     * On a mode change it swaps the avatar filter, reloads the dislike icon and reapplies text
     * colors: ssxinzi2 for name, auth text and keyword, and ssxinzi3 for comment, digg, time,
     * location and read count. The label color is set in each bind instead. Calling it again
     * without a mode change does nothing.
     */
    public final void updateNightMode() {
        if (nightMode != AppData.isNightMode()) {
            nightMode = AppData.isNightMode();
            headImg.setColorFilter(nightMode ? nightColorFilter : null);

            dislikeView.setImageDrawable(AppHelpers.getDrawable(getContext(), R.drawable.dislikeicon_textpage));

            nameView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi2));
            authInfoView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi2));
            shiticiView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi2));

            commentView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi3));
            diggView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi3));
            timeView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi3));
            locationView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi3));
            readedNumView.setTextColor(AppHelpers.getColor(getContext(), R.color.ssxinzi3));
        }
    }

    /**
     * clearInfo removes this listener, so it has to be set again after each clear.
     */
    public void setDislikeOnClickListener(OnClickListener listener) {
        dislikeView.setOnClickListener(listener);
    }

    /**
     * Avatar and name share one source listener; the letter badge gets none.
     */
    public void setSourceOnClickListener(OnClickListener listener) {
        headImg.setOnClickListener(listener);
        nameView.setOnClickListener(listener);
    }

    /**
     * Acts only while data is bound, so a second call does nothing. It hides the avatar and extra
     * image and drops their filters, removes both verified icons and all three listeners, then
     * releases the data.
     */
    public final void clearInfo() {
        if (info != null) {
            if (headImg.getVisibility() == VISIBLE) {
                headImg.setVisibility(GONE);
                headImg.setColorFilter(null);
            }

            if (vttImg.getVisibility() == VISIBLE) {
                vttImg.setVisibility(GONE);
                vttImg.setColorFilter(null);
            }

            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            authInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            dislikeView.setOnClickListener(null);
            headImg.setOnClickListener(null);
            nameView.setOnClickListener(null);

            // Pairs with the prepare call made in bindInfo.
            info.release();
            info = null;

            touchDelegateRunnable = null;
        }
    }

    /**
     * Built in the constructor and posted once; afterwards touches in the enlarged area on
     * imgContainer are handed to dislikeView.
     */
    final class TouchDelegateRunnable implements Runnable {
        private NewInfoLayout outerLayout;

        /**
         * Extends the clickable area of the dislike button.
         */
        @Override
        public final void run() {
            Rect rect = new Rect();
            outerLayout.dislikeView.getHitRect(rect);
            // Grows the hit rect outward by dimension resources, top and bottom by
            // flexible_onlytop_margin_bottom and left and right by flexible_both_margin_bottom; a
            // 40x40 rect with both at 10px becomes 60x60.
            rect.bottom += outerLayout.mContext.getResources().getDimensionPixelOffset(R.dimen.flexible_onlytop_margin_bottom);
            rect.left -= outerLayout.mContext.getResources().getDimensionPixelOffset(R.dimen.flexible_both_margin_bottom);
            rect.right += outerLayout.mContext.getResources().getDimensionPixelOffset(R.dimen.flexible_both_margin_bottom);
            rect.top -= outerLayout.mContext.getResources().getDimensionPixelOffset(R.dimen.flexible_onlytop_margin_bottom);

            // TouchDelegate forwards touch events that land inside rect on imgContainer to
            // dislikeView.
            TouchDelegate touchDelegate = new TouchDelegate(rect, outerLayout.dislikeView);
            outerLayout.imgContainer.setTouchDelegate(touchDelegate);
        }

        TouchDelegateRunnable() {
            // Binds the runnable to the enclosing instance, so it reads that layout's views.
            outerLayout = NewInfoLayout.this;
        }
    }
}
