/*
 * Builds the bottom action bar of a detail page: a write-comment field, a view-comment button with
 * a count badge, a favorite toggle, and either a repost or a share button. The constructor
 * inflates the layout, wires the five buttons to one shared click listener, applies themed
 * resources, and picks the share icon from the share way stored in PrefsStore. Clicks are routed
 * by view id to whichever ChildViewClickCallback was last set, so the host must register one to
 * react. saveShareWay and setShareBtnDrawable share the stored share way, while setToolBarStyle,
 * updateCommentCount and the favor and enable setters adjust the inflated views afterwards.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.ClickableImageView;
import com.ss.android.article.base.utils.prefs.PrefsStore;
import com.ss.android.common.bus.EventBus;
import com.ss.android.detail.R;

public class DetailToolBar extends LinearLayout {

    /***是否已经点击过评论，用于区分用户在详情页找的评论的状态*/
    public boolean commentClicked;

    /**
     * Last positive count shown by updateCommentCount; a zero or negative update hides the badge
     * but leaves this value unchanged.
     */
    public int    commentCount = 0;

    public TextView          commentCountView;
    public AnimationImageView favorView;
    private TextView         writeCommentView;
    private View viewCommentLayout;
    public ImageView         viewCommentIcon;
    private ImageView        repostView;
    private ClickableImageView shareView;

    /**
     * Receiver of button clicks; may be null, in which case each click only posts the stop event.
     */
    ChildViewClickCallback childViewClickCallback;

    /**
     * One listener shared by all five buttons: onSafeClick posts STOP_END_COVER first, then
     * dispatches on the clicked view's id to the matching callback method. An id outside the five
     * does nothing after the post.
     */
    private ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onSafeClick(View v) {
            //点击按钮的时候，先停止视频结束遮盖动画
            EventBus.post(IVideoController.STOP_END_COVER);
            int id = v.getId();

            if(id == R.id.write_comment_layout) {
                // Marked before the null check, so it records the click even when no callback is
                // set.
                commentClicked = true;
                if (childViewClickCallback != null) {
                    childViewClickCallback.onWriteCommentClicked();
                }
            } else if(id == R.id.action_favor) {
                if (childViewClickCallback != null) {
                    childViewClickCallback.onFavorClicked();
                }
            } else if(id == R.id.view_comment_layout) {
                if (childViewClickCallback != null) {
                    childViewClickCallback.onViewCommentClicked();
                }
            } else if(id == R.id.action_repost) {
                if (childViewClickCallback != null) {
                    childViewClickCallback.onRepostClicked();
                }
            } else if(id == R.id.action_share) {
                if (childViewClickCallback != null) {
                    childViewClickCallback.onShareClicked();
                }
            }
        }
    };

    /**
     * RELATIVE_TO_SELF 1f means one full height of the bar: this one starts a height below its
     * place and ends at it, and the other three move between 0 and plus or minus one height.
     * Durations and fill-after are set in the constructor.
     */
    public Animation slideInFromBottom = new TranslateAnimation(
            TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    public Animation slideInFromTop = new TranslateAnimation(
            TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    public Animation slideOutToTop = new TranslateAnimation(
            TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f);

    public Animation slideOutToBottom = new TranslateAnimation(
            TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);


    public View commentLayout;

    public ImageView viewUpIcon;

    public DetailToolBar(Context context) {
        this(context, null);
    }

    public DetailToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view, so the findViewById calls below search the inflated children
        // and must come after this line.
        inflate(getContext(), R.layout.new_tool_bar, this);

        // Padding goes on left and right only; for example, at density 2 this is 30 px on each
        // side.
        float pad = DimensUtils.dip2Px(getContext(), 15);
        setPadding((int) pad, 0, (int) pad, 0);

        commentCountView = (TextView)findViewById(R.id.action_comment_count);

        favorView = findViewById(R.id.action_favor);
        favorView.setOnClickListener(clickListener);

        writeCommentView = (TextView)findViewById(R.id.write_comment_layout);
        writeCommentView.setOnClickListener(clickListener);
        writeCommentView.setText(AppData.getInstance3().getCommentHintText());

        viewCommentLayout = findViewById(R.id.view_comment_layout);
        viewCommentIcon = findViewById(R.id.action_view_comment);
        viewCommentLayout.setOnClickListener(clickListener);

        repostView = findViewById(R.id.action_repost);
        repostView.setOnClickListener(clickListener);

        shareView = findViewById(R.id.action_share);
        // The share button starts hidden; setShareBtnDrawable below shows it only
        // when bottom share is on.
        DimensUtils.setViewVisibility(shareView,View.GONE);
        shareView.setOnClickListener(clickListener);

        // Must run after shareView and repostView are found, since it changes their visibility;
        // the stored value selects the icon.
        setShareBtnDrawable(PrefsStore.getInstance().getInt2(KEY_RECENT_SHARE_WAY));


        commentLayout = findViewById(R.id.action_commont_layout);

        viewUpIcon = findViewById(R.id.action_view_up);

        // The drawables and colors below are resolved through AppHelpers.themedRes, while favorView
        // gets the raw ids plus this flag and resolves its own variant.
        boolean isNight = AppData.getInstance3().isGuardPassed();
        DimensUtils.setViewBackgroundWithPadding(this, AppHelpers.themedRes(R.drawable.detail_tool_bar_bg));
        DimensUtils.setViewBackgroundWithPadding(commentCountView, AppHelpers.themedRes(R.drawable.main_tab_badge_bg));
        commentCountView.setTextColor(getContext().getResources().getColor(AppHelpers.themedRes(R.color.action_comment_text)));
        writeCommentView.setTextColor(getContext().getResources().getColorStateList(AppHelpers.themedRes(R.color.detail_action_write_comment_text)));
        DimensUtils.setViewBackgroundWithPadding(writeCommentView, AppHelpers.themedRes(R.drawable.bg_detail_comment_btn));
        viewCommentIcon.setImageResource(AppHelpers.themedRes(R.drawable.ic_action_comment));
        repostView.setImageResource(AppHelpers.themedRes(R.drawable.ic_action_repost));
        favorView.setResources(R.drawable.new_love_tabbar_selected, R.drawable.new_love_tabbar, isNight);
        favorView.reloadResources(isNight);

        viewUpIcon.setImageResource(AppHelpers.themedRes(R.drawable.ic_action_relatedvideo));

        // All four slides last 200 ms and keep their end position after finishing, so a slide-out
        // leaves the bar moved off until another animation runs.
        slideInFromBottom.setDuration(200);
        slideInFromTop.setDuration(200);
        slideOutToTop.setDuration(200);
        slideOutToBottom.setDuration(200);
        slideInFromBottom.setFillAfter(true);
        slideInFromTop.setFillAfter(true);
        slideOutToTop.setFillAfter(true);
        slideOutToBottom.setFillAfter(true);
    }

    /**
     * Replaces any earlier callback; passing null stops dispatch.
     */
    public void setOnChildViewClickCallback(ChildViewClickCallback callback) {
        this.childViewClickCallback = callback;
    }

    /**
     * Key under which the last share way is stored and read back through PrefsStore.
     */
    private static final String KEY_RECENT_SHARE_WAY = "recent_share_way";


    /**
     * 记录分享标示、更新分享icon
     * @param shareWay
     */
    public final void saveShareWay(int shareWay) {
        // Does nothing unless bottom share is on; then a negative value, or one equal to the
        // stored value, is ignored. For example, with 1 stored and shareWay 3, the icon becomes
        // the QQ one and 3 is saved; a second call with 3 changes nothing.
        if (AppData.getInstance3().getAbSettings().isBottomShare()) {
            if (shareWay >=0 && PrefsStore.getInstance().getInt2(KEY_RECENT_SHARE_WAY) != shareWay) {
                setShareBtnDrawable(shareWay);
                // The icon is swapped before saving, and apply() writes the preference in the
                // background.
                SharedPreferences.Editor editor = PrefsStore.getInstance().getEditor("main_app_settings");
                editor.putInt(KEY_RECENT_SHARE_WAY,shareWay).apply();
            }
        }
    }

    /**
     * Shows the share button in place of the repost button only when bottom share is on; otherwise
     * both are left as they are, so share stays hidden from the constructor.
     */
    private void setShareBtnDrawable(int shareWay) {
        int icon;
        if (AppData.getInstance3().getAbSettings().isBottomShare()) {
            DimensUtils.setViewVisibility(repostView,View.GONE);
            DimensUtils.setViewVisibility(shareView,View.VISIBLE);
            // Only 1 and 3 have their own icons; every other value, including 0, 2 and negatives,
            // falls to the wechat icon.
            switch (shareWay) {
                case 1:
                    icon = R.drawable.ic_share_moment;
                    break;
                case 3:
                    icon = R.drawable.ic_share_qq;
                    break;
                default:
                    icon = R.drawable.ic_share_wechat;
                    break;
            }
            // Drawn at 70% opacity whichever icon is chosen.
            shareView.setViewAlpha(0.7f);
            shareView.setResource(icon);
        }
    }

    /**
     * Implemented by the host to handle the buttons; each method matches one id in the click
     * listener.
     */
    public interface ChildViewClickCallback {
        void onWriteCommentClicked();
        void onFavorClicked();
        void onViewCommentClicked();
        void onRepostClicked();
        void onShareClicked();
    }

    /**
     * Only the two picture-group styles change anything; for any other style it returns before
     * touching the background or children.
     */
    public void setToolBarStyle(DetailStyle style) {
        if (style == DetailStyle.NATIVE_PICGROUP_STYLE) {
            this.setBackgroundResource(R.color.gallery_top_bottom_mask);
        } else if (style == DetailStyle.WAP_PICGROUP_STYLE) {
            this.setBackgroundResource(R.color.transparent);
        } else {
            return;
        }

        // Both picture-group styles share this child look, which replaces the themed resources set
        // in the constructor, and favor gets false for its flag. Nothing here restores the
        // constructor's look.
        writeCommentView.setTextColor(getContext().getResources().getColor(R.color.ssxinzi3));
        DimensUtils.setViewBackgroundWithPadding(writeCommentView, R.drawable.picture_detail_page_comment_tv_bg);
        viewCommentIcon.setImageResource(R.drawable.picture_detail_comment_icon_bg);
        commentCountView.setTextColor(getContext().getResources().getColor(R.color.ssxinzi8));
        DimensUtils.setViewBackgroundWithPadding(commentCountView, R.drawable.picture_detail_page_comment_icon_tag_bg);
        favorView.setResources(R.drawable.icon_details_collect_press,
                R.drawable.icon_details_collect, false);
        repostView.setImageResource(R.drawable.picture_detail_share_icon_bg);
    }

    /**
     * 更新详情页评论数量
     * @param count 最新的评论数量
     */
    public final void updateCommentCount(int count) {
        // For a positive count the icon gets the dimension as its right margin and the badge
        // shows; for example, 12 shows "12" and stores 12. Zero or below hides the badge, sets
        // that margin to 0 and keeps the old commentCount.
        if (count > 0) {
            DimensUtils.updateLayoutMargin(viewCommentIcon, -3, -3,
                    getResources().getDimensionPixelOffset(R.dimen.detail_tool_bar_comment_margin), -3);
            DimensUtils.setViewVisibility(commentCountView, View.VISIBLE);
            try {
                commentCountView.setText(String.valueOf(count));
                commentCount = count;
            } catch (Throwable e) {}
        } else {
            DimensUtils.setViewVisibility(commentCountView, View.GONE);
            DimensUtils.updateLayoutMargin(viewCommentIcon, -3, -3, 0, -3);
        }
    }

    /**
     * if this action has been favored
     * @param selected
     */
    public void setFavorIconSelected(boolean selected) {
        // Clicking favor only reaches onFavorClicked; in this class the selected state changes
        // only through this method.
        favorView.setSelected(selected);
    }

    /**
     * Only sets the enabled flag of the write-comment field; its text color comes from a color
     * state list set in the constructor.
     */
    public void setWriteCommentEnabled(boolean enabled) {
        writeCommentView.setEnabled(enabled);
    }
}
