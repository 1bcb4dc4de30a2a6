/*
 * A RelativeLayout that inflates the article detail title bar, finds its child views once in the
 * constructor and routes their clicks, by view id, to three listener interfaces the host
 * registers. The host then configures it through setters: setTitleBarStyle and applyNightMode
 * restyle backgrounds and icons, updateShareLayout and setUserAvatar show or hide share, more and
 * author views from the AbSettings flags, and the pgc methods fill and animate the publisher
 * block. Popup state is shared through public fields that DetailTitleBar$8 also uses. Several
 * setters change the same views, so the last call decides what shows.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.ss.android.account.helper.ClickThrottleListener;
import com.ss.android.account.helper.ViewAnimator;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.setting.AbSettings;
import com.ss.android.article.base.ui.SafetyEditText;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.ui.view.AlphaImageView;
import com.ss.android.common.util.AppUtils;
import com.ss.android.detail.R;
import com.ss.android.image.Image;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class DetailTitleBar extends RelativeLayout {

    @Retention(RetentionPolicy.SOURCE)
    public @interface TITLE_BAR_STYLE {
    }


    private Context context;
    private View titleBarDivider;
    private TextView backButton;
    /**
     * Public field whose visibility is set by setTitleBarStyle, setMoreBtnVisibility,
     * updateShareLayout and setUserAvatar; whichever of them runs last decides whether it shows.
     */
    public TextView moreButton;

    private TextView followQuestionButton;
    private NightModeAsyncImageView originalAuthorAvatar;
    /**
     * Last URL that setUserAvatar accepted as non-empty; a new URL is loaded only when it differs
     * from this one.
     */
    private String userAvatarUrl = "";
    private ImageView userVerifiedIcon;
    /**
     * View from whose queue dismissPopups and DetailTitleBar$8 remove dismissPopupTask; while it
     * is null that removal is skipped.
     */
    public View popupAnchor;
    /**
     * Held weakly, so this field alone does not keep the popup window reachable; the dismiss paths
     * check both the reference and get() for null before calling dismiss.
     */
    public WeakReference<PopupWindow> popupWindowRef;
    ImageView closeWebpageButton;
    /**
     * Set to true once the author avatar's final image has been set by the controller built in
     * setUserAvatar; nothing in this class resets it.
     */
    boolean imageLoaded;
    private SafetyEditText addressEdit;
    private View infoTitleBar;
    private TextView infoTitle;
    private TextView infoBackButton;
    private AlphaImageView shareWechatButton;
    private AlphaImageView shareWxTimelineButton;
    private AlphaImageView shareQqButton;
    private TextView shareText;
    /**
     * Publisher block whose visibility is changed by the two animate methods,
     * setPgcLayoutVisibility, setTitleBarStyle(3) and DetailTitleBar$5; its side margins follow
     * the search icon's visibility.
     */
    public View pgcLayout;
    private NightModeAsyncImageView pgcAvatar;
    private TextView pgcName;
    /**
     * One-shot flag: animateChildrenSlideIn acts only while it is true and clears it, so each time
     * it is set yields a single slide-in.
     */
    public boolean needsSlideIn = false;
    private ImageView searchIcon;
    private NightModeAsyncImageView midAdImage;
    private ImageView wendaLogo;
    private ClickThrottleListener clickListener;
    /**
     * Public so the same task can be removed from popupAnchor by dismissPopups and by
     * DetailTitleBar$8.
     */
    public Runnable dismissPopupTask;
    OnChildViewClickCallback childClickCallback;
    OnFollowQuestionListener followQuestionListener;
    OnUserAvatarClickListener userAvatarClickListener;
    /**
     * Looked up only in applyPictureStyle, so it stays null until setTitleBarStyle is called with
     * 1 or 2; setPictureTitleText needs that call to have happened first.
     */
    private TextView pictureRecommendTitle;


    public interface OnFollowQuestionListener {
        void onFollowQuestionClicked(View view);
    }

    public interface OnUserAvatarClickListener {
        void onUserAvatarClicked();
    }

    /**
     * Receives the clicks of the back, more, close, share, info-back and address views; each
     * method matches exactly one id in onSafeClick.
     */
    public interface OnChildViewClickCallback {
        void onBackClicked();

        void onMoreClicked();

        void onCloseWebpageClicked();

        void onWechatShareClicked();

        void onQqShareClicked();

        void onWxTimelineShareClicked();

        void onInfoBackClicked();

        void onAddressEditClicked(View view);
    }

    public DetailTitleBar(Context context) {
        this(context, null);
    }

    public DetailTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Dismisses the popup only if the window is still referenced, then clears the reference,
        // so a second run finds get() null and does nothing.
        dismissPopupTask = new Runnable() {
            public final void run() {
                if ((popupWindowRef != null && popupWindowRef.get() != null)) {
                    popupWindowRef.get().dismiss();
                    popupWindowRef.clear();
                }
            }
        };

        // Dispatches child view clicks to the registered callbacks
        clickListener = new ClickThrottleListener() {
            @Override
            public final void onSafeClick(View view) {
                // Dispatch is by view id, so a new clickable child needs both
                // setOnClickListener(clickListener) below and a branch here; each branch does
                // nothing while its listener is null. The avatar goes to userAvatarClickListener
                // and the follow button to followQuestionListener instead of childClickCallback,
                // and ids not listed are ignored.
                int id = view.getId();
                if (id == R.id.back) {
                    if (childClickCallback != null) {
                        childClickCallback.onBackClicked();
                    }
                } else if (id == R.id.top_more_title) {
                    if (childClickCallback != null) {
                        childClickCallback.onMoreClicked();
                    }
                } else if (id == R.id.original_author_avatar) {
                    if (userAvatarClickListener != null) {
                        userAvatarClickListener.onUserAvatarClicked();
                    }
                } else if (id == R.id.close_all_webpage) {
                    if (childClickCallback != null) {
                        childClickCallback.onCloseWebpageClicked();
                    }
                } else if (id == R.id.share_wechat) {
                    if (childClickCallback != null) {
                        childClickCallback.onWechatShareClicked();
                    }
                } else if (id == R.id.share_wxtimeline) {
                    if (childClickCallback != null) {
                        childClickCallback.onWxTimelineShareClicked();
                    }
                } else if (id == R.id.address_edit) {
                    if (childClickCallback != null) {
                        childClickCallback.onAddressEditClicked(view);
                    }
                } else if (id == R.id.info_back) {
                    if (childClickCallback != null) {
                        childClickCallback.onInfoBackClicked();
                    }
                } else if (id == R.id.share_qq) {
                    if (childClickCallback != null) {
                        childClickCallback.onQqShareClicked();
                    }
                } else if (id == R.id.question_follow_btn && followQuestionListener != null) {
                    followQuestionListener.onFollowQuestionClicked(view);
                }
            }
        };


        // Inflates the layout into this view itself; every findViewById below depends on it having
        // run first, and each cast requires the layout's view with that id to have that type.
        inflate(getContext(), R.layout.new_detail_title_bar, this);
        this.context = getContext();

        this.backButton = (TextView) findViewById(R.id.back);
        this.backButton.setOnClickListener(clickListener);

        this.moreButton = (TextView) findViewById(R.id.top_more_title);


        this.moreButton.setOnClickListener(clickListener);

        this.followQuestionButton = (TextView) findViewById(R.id.question_follow_btn);
        this.followQuestionButton.setOnClickListener(clickListener);

        this.originalAuthorAvatar = (NightModeAsyncImageView) findViewById(R.id.original_author_avatar);
        this.originalAuthorAvatar.setOnClickListener(clickListener);

        this.titleBarDivider = findViewById(R.id.title_bar_divider);


        this.closeWebpageButton = (ImageView) findViewById(R.id.close_all_webpage);

        this.closeWebpageButton.setOnClickListener(clickListener);

        this.addressEdit = (SafetyEditText) findViewById(R.id.address_edit);

        this.addressEdit.setOnClickListener(clickListener);

        this.infoTitleBar = findViewById(R.id.info_title_bar);
        // info_title and info_back are searched inside infoTitleBar, so they must be its
        // descendants in the layout.
        this.infoTitle = (TextView) infoTitleBar.findViewById(R.id.info_title);

        this.infoBackButton = (TextView) infoTitleBar.findViewById(R.id.info_back);

        this.infoBackButton.setOnClickListener(clickListener);

        this.wendaLogo = (ImageView) findViewById(R.id.wenda_logo);

        this.shareWechatButton = (AlphaImageView) findViewById(R.id.share_wechat);

        this.shareWechatButton.setOnClickListener(clickListener);

        this.shareWxTimelineButton = (AlphaImageView) findViewById(R.id.share_wxtimeline);

        this.shareWxTimelineButton.setOnClickListener(clickListener);

        this.shareQqButton = (AlphaImageView) findViewById(R.id.share_qq);

        this.shareQqButton.setOnClickListener(clickListener);

        this.shareText = (TextView) findViewById(R.id.share_tv);

        this.pgcLayout = findViewById(R.id.pgc_layout);

        this.pgcAvatar = (NightModeAsyncImageView) findViewById(R.id.img_pgc_avatar);

        this.userVerifiedIcon = (ImageView) findViewById(R.id.user_verified_icon);

        this.pgcName = (TextView) findViewById(R.id.txt_pgc_name);

        this.searchIcon = (ImageView) findViewById(R.id.search_icon);

        this.midAdImage = (NightModeAsyncImageView) findViewById(R.id.title_bar_mid_ad);


        // Runs last because it dereferences most of the views found above; it also gives the bar
        // its initial themed background and icons.
        applyNightMode();
    }


    public void setFollowQuestionBtnShow(boolean isShow) {
        if (isShow) {
            followQuestionButton.setVisibility(View.VISIBLE);
        } else {
            followQuestionButton.setVisibility(View.GONE);
        }
    }

    public void setWdlogoShow(boolean isShow) {
        wendaLogo.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the label between the followed and follow strings and keeps the view's selected state
     * in step with it.
     */
    public void setFollowQuestionBtnSeleted(boolean isSelected) {
        if (isSelected) {
            followQuestionButton.setText(context.getString(R.string.video_detail_pgc_followed));
            followQuestionButton.setSelected(true);
        } else {
            followQuestionButton.setText(context.getString(R.string.video_detail_pgc_follow));
            followQuestionButton.setSelected(false);
        }
    }


    public void setOnFollowQuestionListener(OnFollowQuestionListener listener) {
        this.followQuestionListener = listener;
    }

    public void setOnChildViewClickCallback(OnChildViewClickCallback callback) {
        this.childClickCallback = callback;
    }

    public void setOnUserAvatarClickListener(OnUserAvatarClickListener listener) {
        this.userAvatarClickListener = listener;
    }



    /**
     * Only values 0 to 3 are handled; any other value changes nothing. Styles 1 and 2 share
     * applyPictureStyle and differ only in background, a mask colour versus transparent. Style 0
     * restores the standard back and more icons and the divider; style 3 keeps the standard back
     * icon and divider but hides the more and close buttons, share views, author avatar, pgc
     * block, info bar and picture title.
     */
    public void setTitleBarStyle(@TITLE_BAR_STYLE int style) {
        switch (style) {
            case 1:
                setBackgroundResource(R.color.gallery_top_bottom_mask);
                applyPictureStyle();
                break;

            case 2:
                setBackgroundResource(R.color.transparent);
                applyPictureStyle();
                break;

            case 0:
                setBackgroundResource(R.drawable.detail_bg_titlebar);
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
                moreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_more_title_detail, 0);
                DimensUtils.setViewVisibility(titleBarDivider, View.VISIBLE);
                break;
            case 3:
                setBackgroundResource(R.drawable.detail_bg_titlebar);
                backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back, 0, 0, 0);
                DimensUtils.setViewVisibility(titleBarDivider, View.VISIBLE);
                DimensUtils.setViewVisibility(closeWebpageButton, View.GONE);
                DimensUtils.setViewVisibility(moreButton, View.GONE);
                DimensUtils.setViewVisibility(pgcLayout, View.GONE);
                DimensUtils.setViewVisibility(originalAuthorAvatar, View.GONE);
                DimensUtils.setViewVisibility(pictureRecommendTitle, View.GONE);
                DimensUtils.setViewVisibility(infoTitleBar, View.GONE);
                DimensUtils.setViewVisibility(shareWxTimelineButton, View.GONE);
                DimensUtils.setViewVisibility(shareWechatButton, View.GONE);
                DimensUtils.setViewVisibility(shareQqButton, View.GONE);
                DimensUtils.setViewVisibility(shareText, View.GONE);
                break;
            default:
        }
    }


    /**
     * Switches the back and more icons to the picture variants, hides the divider and recolours
     * the share text; this is also where pictureRecommendTitle is looked up, which the
     * picture-title setters rely on.
     */
    private void applyPictureStyle() {
        int backDrawableId;
        // The back icon depends on the swipe-back AB flag, read each time this runs.
        if (AppData.getInstance().getAbSettings().isSwipeBackEnabled()) {
            backDrawableId = R.drawable.picture_detail_back_icon_bg;
        } else {
            backDrawableId = R.drawable.picture_detail_back_icon_bg_old;
        }
        backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawableId, 0, 0, 0);
        moreButton.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.picture_detail_titlebar_more, 0);

        pictureRecommendTitle = (TextView) findViewById(R.id.picture_recommend_title);
        shareText.setTextColor(getResources().getColor(R.color.update_content_empty_text_night));

        DimensUtils.setViewVisibility(titleBarDivider, View.GONE);
    }

    public void setPictureTitleVisibility(boolean visibility) {
        if(visibility) {
            DimensUtils.setViewVisibility(pictureRecommendTitle, View.VISIBLE);
        }else{
            DimensUtils.setViewVisibility(pictureRecommendTitle, View.GONE);
        }
    }

    public void setPictureTitleText(String s) {
        pictureRecommendTitle.setText(s);
    }


    /**
     * Re-resolves each resource through AppHelpers.themedRes and reapplies it; this resets the
     * background and icons, so a style set earlier must be reapplied after calling this.
     */
    public final void applyNightMode() {
        AppData.getInstance();
        // The toggled flag reaches only the two NightModeAsyncImageView instances; the other views
        // get their variant through AppHelpers.themedRes or use fixed resources.
        boolean isNightModeToggled = AppData.isNightModeToggled();

        // 设置返回按钮
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.btn_back), 0, 0, 0);
        // 设置更多按钮
        this.moreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppHelpers.themedRes(R.drawable.btn_more_title_detail), 0);
        // 设置背景色，分割线颜色，titlebar颜色
        int backgroundResId = AppHelpers.themedRes(R.drawable.detail_bg_titlebar);
        this.titleBarDivider.setBackgroundResource(AppHelpers.themedRes(R.color.detail_divider));
        this.setBackgroundResource(backgroundResId);
        // 设置文字颜色
        this.infoTitle.setTextColor(this.getContext().getResources().getColor(AppHelpers.themedRes(R.color.detail_title_bar_url)));
        this.infoBackButton.setTextColor(this.getContext().getResources().getColorStateList(AppHelpers.themedRes(R.drawable.btn_detail_title_bar_back)));
        this.infoTitleBar.setBackgroundResource(AppHelpers.themedRes(R.drawable.detail_bg_titlebar));

        // 设置pgc名字颜色，认证icon icon
        this.userVerifiedIcon.setImageResource(R.drawable.all_newv_small);
        this.pgcName.setTextColor(getResources().getColor(R.color.ssxinzi1));
        this.pgcAvatar.updateNightMode(isNightModeToggled);

        this.midAdImage.updateNightMode(isNightModeToggled);
        RoundingParams roundingParams = this.pgcAvatar.getHierarchy().getRoundingParams();
        // Keeps the RGB bits of the ssxinxian1 colour and forces alpha to 0x80, so 0xFF112233
        // becomes 0x80112233; unit 1 is TypedValue.COMPLEX_UNIT_DIP, making the border 1dp wide.
        roundingParams.setBorder(getResources().getColor(R.color.ssxinxian1) & 0xffffff | 0x80000000,
                TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics()));
        this.pgcAvatar.getHierarchy().setRoundingParams(roundingParams);
        this.searchIcon.setImageResource(AppHelpers.themedRes(R.drawable.search_topic));
        this.followQuestionButton.setTextColor(getResources().getColorStateList(AppHelpers.themedRes(R.color.follow_question_text_color)));
        this.followQuestionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.follow_question_bg));
        this.wendaLogo.setImageResource(R.drawable.ic_ask_logo_list_page);

    }

    public void setMoreBtnVisibility(boolean visibility) {
        // Uses INVISIBLE, not GONE, so neighbouring views keep their positions.
        DimensUtils.setViewVisibility(this.moreButton, visibility ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Hides the more button first, then applies the first AbSettings share mode that is on,
     * checked in the order normal, top, bottom, QQ top; if none is on, only that first hide takes
     * effect. Normal leaves the more button hidden and shows infoTitle, top and bottom show the
     * more button again, and QQ top keeps it hidden and shows the share text.
     */
    public final void updateShareLayout() {
        AbSettings settings = AppData.getInstance().getAbSettings();
        DimensUtils.setViewVisibility(this.moreButton, View.GONE);
        if (settings.isNormalShare()) {
            DimensUtils.setViewVisibility(this.shareWechatButton, View.GONE);
            DimensUtils.setViewVisibility(this.shareWxTimelineButton, View.GONE);
            DimensUtils.setViewVisibility(this.infoTitle, View.VISIBLE);
        } else if (settings.isTopShare()) {
            DimensUtils.setViewVisibility(this.shareWechatButton, View.VISIBLE);
            DimensUtils.setViewVisibility(this.shareWxTimelineButton, View.VISIBLE);
            DimensUtils.setViewVisibility(this.moreButton, View.VISIBLE);
            DimensUtils.setViewVisibility(this.infoTitle, View.GONE);
            DimensUtils.setViewVisibility(this.pgcName, View.GONE);
            DimensUtils.setViewVisibility(this.pgcAvatar, View.GONE);
        } else if (settings.isBottomShare()) {
            DimensUtils.setViewVisibility(this.shareWechatButton, View.GONE);
            DimensUtils.setViewVisibility(this.shareWxTimelineButton, View.GONE);
            DimensUtils.setViewVisibility(this.infoTitle, View.GONE);
            DimensUtils.setViewVisibility(this.moreButton, View.VISIBLE);
            DimensUtils.setViewVisibility(this.pgcName, View.VISIBLE);
            DimensUtils.setViewVisibility(this.pgcAvatar, View.VISIBLE);
        } else if (settings.isQQTopShare()) {
            DimensUtils.setViewVisibility(this.shareWechatButton, View.VISIBLE);
            DimensUtils.setViewVisibility(this.shareWxTimelineButton, View.VISIBLE);
            DimensUtils.setViewVisibility(this.moreButton, View.GONE);
            DimensUtils.setViewVisibility(this.infoTitle, View.GONE);
            DimensUtils.setViewVisibility(this.shareText, View.VISIBLE);
            DimensUtils.setViewVisibility(this.pgcName, View.GONE);
            DimensUtils.setViewVisibility(this.pgcAvatar, View.GONE);
            // When the package named here is installed, the share_qq button is shown and the
            // timeline button is placed to its left; otherwise the timeline button takes the
            // parent's right edge. The rule is added to the existing layout params.
            if (AppUtils.isAppInstalled(this.context, "com.tencent.mobileqq")) {
                DimensUtils.setViewVisibility(this.shareQqButton, View.VISIBLE);
                LayoutParams params = (LayoutParams) this.shareWxTimelineButton.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, R.id.share_qq);
            } else {
                LayoutParams params2 = (LayoutParams) this.shareWxTimelineButton.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
    }


    /**
     * An empty URL hides the avatar and the verified icon and leaves userAvatarUrl unchanged, so
     * passing the previous URL again afterwards skips reloading and relies on the controller
     * already set.
     */
    public void setUserAvatar(String avatarUrl) {
        if (AppHelpers.isEmpty(avatarUrl)) {
            DimensUtils.setViewVisibility(this.originalAuthorAvatar, View.GONE);
            setUserVerifiedVisible(false);
        } else {
            DimensUtils.setViewVisibility(this.originalAuthorAvatar, View.VISIBLE);
            boolean isQQTopShare = AppData.getInstance().getAbSettings().isQQTopShare();
            // With a non-empty URL the more button is shown except under the QQ top-share mode.
            DimensUtils.setViewVisibility(this.moreButton, isQQTopShare ? View.GONE : View.VISIBLE);
            // The top-share modes override the visibility just set: the avatar is hidden again
            // along with the verified icon and the pgc name and avatar, yet the image below is
            // still loaded.
            if (AppData.getInstance().getAbSettings().isTopShare() || isQQTopShare) {
                DimensUtils.setViewVisibility(this.originalAuthorAvatar, View.GONE);
                DimensUtils.setViewVisibility(this.userVerifiedIcon, View.GONE);
                DimensUtils.setViewVisibility(this.pgcName, View.GONE);
                DimensUtils.setViewVisibility(this.pgcAvatar, View.GONE);
            }

            // Repeating the same URL does not rebuild the controller, so a load already in
            // progress is not restarted.
            if (!this.userAvatarUrl.equals(avatarUrl)){
                this.userAvatarUrl = avatarUrl;
                Image avatarImage = new Image();
                avatarImage.url = avatarUrl;
                avatarImage.type = 0;

                BaseControllerListener<Object> listener = new BaseControllerListener<Object>() {
                    @Override
                    public final void onFinalImageSet(String s, Object o, Animatable anim) {
                        super.onFinalImageSet(s, (Drawable) o, anim);
                        imageLoaded = true;
                    }
                };

                DraweeController controller = AppHelpers.newControllerBuilder().setControllerListener(listener)
                        .setUri(Uri.parse(avatarUrl)).build();
                this.originalAuthorAvatar.setController(controller);

            }
        }
    }



    public final void setUserVerifiedVisible(boolean visibility) {
        DimensUtils.setViewVisibility(this.userVerifiedIcon, visibility ? View.VISIBLE : View.GONE);
    }

    public void setInfoTitle(String url) {
        this.infoTitle.setText(url);
    }

    public void setInfoTitleBarVisibility(boolean visibility) {
        DimensUtils.setViewVisibility(this.infoTitleBar, visibility ? View.VISIBLE : View.GONE);
    }


    /**
     * Shows the close button 300 ms later, only if it is not already visible; two calls inside
     * that window post two runnables, and each only sets VISIBLE.
     */
    public final void showCloseButtonDelayed() {
        if (this.closeWebpageButton != null && this.closeWebpageButton.getVisibility() != View.VISIBLE) {
            this.closeWebpageButton.postDelayed(new Runnable() {
                public final void run() {
                    closeWebpageButton.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }


    public void setSearchClickListener(View.OnClickListener listener) {
        this.searchIcon.setOnClickListener(listener);
    }

    public void setSearchIconVisibility(int visibility) {
        DimensUtils.setViewVisibility(this.searchIcon, visibility);
        // 0 is View.VISIBLE: with the search icon showing, pgcLayout gets 88dp margins on both
        // sides, otherwise 50dp, a 38dp wider inset per side. requestLayout is needed because the
        // margins are changed on the existing params in place.
        if (visibility == 0) {
            ((MarginLayoutParams) this.pgcLayout.getLayoutParams()).leftMargin = (int) DimensUtils.dip2Px(this.context, 88.0f);
            ((MarginLayoutParams) this.pgcLayout.getLayoutParams()).rightMargin = (int) DimensUtils.dip2Px(this.context, 88.0f);
            this.pgcLayout.requestLayout();
            return;
        }
        ((MarginLayoutParams) this.pgcLayout.getLayoutParams()).leftMargin = (int) DimensUtils.dip2Px(this.context, 50.0f);
        ((MarginLayoutParams) this.pgcLayout.getLayoutParams()).rightMargin = (int) DimensUtils.dip2Px(this.context, 50.0f);
        this.pgcLayout.requestLayout();
    }

    public void setPgcName(CharSequence name) {
        this.pgcName.setText(name);
    }

    public void setPgcAvatar(Uri imageUri) {
        // the default head shows until the avatar has loaded
        this.pgcAvatar.getHierarchy().setPlaceholderImage(R.drawable.big_defaulthead_head);
        // Passing the current controller as the old one lets the drawee reuse it for the new URI.
        DraweeController controller = AppHelpers.newControllerBuilder().setUri(imageUri)
                .setOldController(this.pgcAvatar.getController()).build();
        this.pgcAvatar.setController(controller);
    }

    public void setPgcLayoutVisibility(int visibility) {
        this.pgcLayout.setVisibility(visibility);
    }

    public void setPgcClickListener(View.OnClickListener listener) {
        this.pgcLayout.setOnClickListener(listener);
    }


    /**
     * Cancels what runs on pgcLayout, then slides it down from one layout height above its place
     * while fading it in, both over 360 ms with the shared decelerate interpolator. Visibility is
     * set on start because animatePgcOut leaves it INVISIBLE. If the layout has not been measured
     * its height is 0, so it only fades. The set is stored as the layout's tag.
     */
    public final void animatePgcIn() {
        ViewAnimator.cancelAnimation(this.pgcLayout);
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = ViewAnimator.translateY(this.pgcLayout, -this.pgcLayout.getHeight(), 0);
        Animator fadeInAnim = ViewAnimator.fadeIn(this.pgcLayout);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationStart(Animator animation) {
                pgcLayout.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.playTogether(animator, fadeInAnim);
        animatorSet.setDuration(360);
        animatorSet.setInterpolator(decelerateInterpolator);
        animatorSet.start();
        this.pgcLayout.setTag(animatorSet);
    }

    /**
     * Counterpart of animatePgcIn: slides up by the layout's height and fades out; INVISIBLE is
     * applied only on end, so the view keeps its space in the layout throughout.
     */
    public final void animatePgcOut() {
        ViewAnimator.cancelAnimation(this.pgcLayout);
        AnimatorSet animatorSet = new AnimatorSet();
        Animator translateAnim = ViewAnimator.translateY(this.pgcLayout, 0, -this.pgcLayout.getHeight());
        Animator fadeOutAnim = ViewAnimator.fadeOut(this.pgcLayout);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animation) {
                pgcLayout.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.playTogether(translateAnim, fadeOutAnim);
        animatorSet.setDuration(360);
        animatorSet.setInterpolator(decelerateInterpolator);
        animatorSet.start();
        this.pgcLayout.setTag(animatorSet);
    }

    /**
     * Drops the popup reference without calling dismiss and removes any pending dismissPopupTask
     * from popupAnchor; afterwards neither that task nor DetailTitleBar$8 can reach the window
     * through popupWindowRef.
     */
    public final void dismissPopups() {
        if (popupWindowRef != null) {
            this.popupWindowRef.clear();
        }
        if (this.popupAnchor != null) {
            this.popupAnchor.removeCallbacks(this.dismissPopupTask);
        }
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Static, so one instance serves every title bar; the two pgc animations use it.
     */
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Each visible child except the last by index is moved 15dp left and animated back to 0 over
     * 200 ms; hidden children are left untouched.
     */
    public final void animateChildrenSlideIn() {
        if (needsSlideIn) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                if (this.getChildAt(i).getVisibility() == View.VISIBLE) {
                    this.getChildAt(i).setTranslationX(-DimensUtils.dip2Px(this.context, 15.0f));
                    this.getChildAt(i).animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                }
            }
            needsSlideIn = false;
        }
    }

}
