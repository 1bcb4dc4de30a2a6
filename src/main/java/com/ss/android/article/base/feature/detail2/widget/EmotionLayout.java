/*
 * Builds the action strip under an article: the constructor inflates emotion_layout into this view
 * and keeps references to the admire, report, like, divider and admirer-avatar views. Callers then
 * use setters to push counts, the liked state, visibility and click listeners into those views, so
 * every setter depends on the constructor having found its id. Both avatar setters record the size
 * of the list they were given in avatarCount, which getAvatarCount reports back. Avatars come
 * either as plain image URIs, built as circular bordered images in code, or as user records, built
 * from the rewards_user_avatar layout.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DimensUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.ss.android.article.base.feature.update.user.UpdateUser;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.detail.R;
import com.ss.android.theme.NightModeSetting;

import java.util.List;

public final class EmotionLayout extends RelativeLayout {
	public TextView admireView;
	public TextView reportView;
	public DiggLayout likeView;
	public View avatarsLayout;
	public LinearLayout avatarContainer;

	/**
	 * Size of the last list passed to either avatar setter, counting null user entries that
	 * setRewardUserAvatars skips.
	 */
	public int avatarCount;
	public TextView admireCountView;
	/**
	 * Last value given to setAdmireNum, kept alongside the formatted text shown in
	 * admireCountView.
	 */
	private int admireNum;
	public View divider;

	public EmotionLayout(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.emotion_layout, this);
		
		admireView = ((TextView)findViewById(R.id.txt_admire));
		
		reportView = ((TextView)findViewById(R.id.txt_report));
		
		likeView = ((DiggLayout)findViewById(R.id.detail_like));
		
	    this.likeView.setTextColors(R.color.ssxinzi4, R.color.ssxinzi14_selector);
	    
		// Night mode is read only once here, so the like icon drawables chosen on the next line
		// match the theme at construction time; invalidate then redraws with them.
		likeView.nightMode = NightModeSetting.isNightMode();
		likeView.animationView.setResources(R.drawable.details_like_icon_press, R.drawable.details_like_icon, likeView.nightMode);
		likeView.invalidate();
	    
		divider = findViewById(R.id.divider);
		
		avatarsLayout = findViewById(R.id.admire_users_layout);
		
		avatarContainer = ((LinearLayout)findViewById(R.id.user_avatar_container));
		
		admireCountView = ((TextView)findViewById(R.id.txt_admire_user_count));

		// Dims the admire button to half alpha while pressed and restores it on release or cancel;
		// returning false leaves the event unconsumed, so the listener from
		// setOnAdmireClickListener still fires.
		admireView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (admireView != null)
						admireView.setAlpha(0.5f);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (admireView != null)
						admireView.setAlpha(1);
					break;
				}
				return false;
			}
		});
	}

    /**
     * Both the argument and likeView must be non-null; a null argument is ignored and leaves
     * likeView unchanged.
     */
    public final void setDiggAnimationView(DiggAnimationView view) {
        if ((view != null) && (this.likeView != null)) {
            this.likeView.setDiggAnimationView(view);
        }
    }

    public final void setLiked(boolean isLiked) {
        this.likeView.setSelected(isLiked);
    }

    /**
     * Zero or negative counts show the detail_digg string instead of a number, so 0 never appears;
     * a count of 12 shows "12".
     */
    public final void setLikeNum(int count) {
        if (count <= 0)
            this.likeView.setText(R.string.detail_digg);
        else
            this.likeView.setText(String.valueOf(count));
    }

    public final void setAdmireNum(int admireNum) {
        this.admireNum = admireNum;
        // The count is formatted through the detail_admire_count string resource, with admireNum
        // as its only argument.
        this.admireCountView.setText(getResources().getString(R.string.detail_admire_count, new Object[] { Integer.valueOf(admireNum) }));
    }

    public final int getAdmireNum() {
        return this.admireNum;
    }

    public final int getAvatarCount() {
        return this.avatarCount;
    }

    public final void setOnAdmireClickListener(View.OnClickListener listener) {
        this.admireView.setOnClickListener(listener);
    }

    public final void setOnLikeClickListener(View.OnClickListener listener) {
        this.likeView.setOnClickListener(listener);
    }

    public final void setOnReportClickListener(View.OnClickListener listener) {
        this.reportView.setOnClickListener(listener);
    }

    public final void setOnAvatarClickListener(View.OnClickListener listener) {
        this.avatarsLayout.setOnClickListener(listener);
    }

    /**
     * The divider is shown and hidden together with the admire button, and only when the requested
     * state differs from the current one; hiding uses GONE so the space collapses.
     */
    public final void setAdmireButtonVisible(boolean visible) {
        if (visible) {
            if (this.admireView.getVisibility() != View.VISIBLE) {
                this.admireView.setVisibility(View.VISIBLE);
                this.divider.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.admireView.getVisibility() == View.VISIBLE) {
                this.admireView.setVisibility(View.GONE);
                this.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
	 * 设置赞赏用户头像
	 */
    public final void setAdmireUserAvatars(List<Uri> uriList) {
        // avatarCount takes the list size before any view is built; an empty list hides a visible
        // avatar row and adds nothing, and a null list throws here.
        this.avatarCount = uriList.size();
        if (this.avatarCount > 0) {
            if (this.avatarsLayout.getVisibility() != View.VISIBLE) {
                this.avatarsLayout.setVisibility(View.VISIBLE);
            }
            // Each URI becomes a new circular image with a 1dp border and a default-head
            // placeholder shown while loading, appended to avatarContainer in list order.
            for (int i = 0; i < uriList.size(); i++) {
                Uri uri = uriList.get(i);
                LinearLayout container = this.avatarContainer;
                Context avatarContext = getContext();
                NightModeAsyncImageView avatarView = new NightModeAsyncImageView(avatarContext);
                RoundingParams roundingParams = RoundingParams.asCircle();
                int borderSize = (int) DimensUtils.dip2Px(avatarContext, 1.0f);
                roundingParams.setBorder(getResources().getColor(R.color.ssxinxian12), borderSize);
                avatarView.getHierarchy().setRoundingParams(roundingParams);
                avatarView.setPlaceHolderImage(R.drawable.big_defaulthead_head);
                avatarView.setImageURI(uri);

                // Every avatar after the first gets a negative left margin of 4dp so it overlaps
                // the previous one; at density 2 that is -8px.
                int offset = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4.0f,
                        getResources().getDisplayMetrics());
                // The square size adds the border width to the small-avatar dimension, e.g. a 60px
                // dimension and a 2px border give 62px.
                int iconSize = getResources().getDimensionPixelSize(
                        R.dimen.avatar_width_small)
                        + borderSize;
                LinearLayout.LayoutParams iconLLP = new LinearLayout.LayoutParams(iconSize, iconSize);

                if (i > 0) {
                    iconLLP.leftMargin = -offset;
                }
                avatarView.setLayoutParams(iconLLP);
                container.addView(avatarView);
            }
        } else if (this.avatarsLayout.getVisibility() == View.VISIBLE) {
            this.avatarsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Same visibility rule as setAdmireUserAvatars, but avatarCount includes null entries while
     * only non-null users get a view.
     */
    public final void setRewardUserAvatars(List<UpdateUser> rewardPeople) {
        this.avatarCount = rewardPeople.size();
        if (this.avatarCount > 0) {
            if (this.avatarsLayout.getVisibility() != View.VISIBLE) {
                this.avatarsLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < rewardPeople.size(); i++) {
                UpdateUser user = rewardPeople.get(i);
                if (user != null)
                    avatarContainer.addView(createRewardAvatar(user));
            }
        } else if (this.avatarsLayout.getVisibility() == View.VISIBLE) {
            this.avatarsLayout.setVisibility(View.GONE);
        }
    }

    public final View createRewardAvatar(UpdateUser user) {
        // Inflated with avatarContainer as parent so layout params apply, but not attached; the
        // caller adds it. The verified mark uses INVISIBLE, so it keeps its space when hidden.
        View avatar = LayoutInflater.from(getContext()).inflate(R.layout.rewards_user_avatar, this.avatarContainer, false);
        ((NightModeAsyncImageView) avatar.findViewById(R.id.avatar)).setUrl(user.avatarUrl);
        ((ImageView) avatar.findViewById(R.id.mark_v)).setVisibility(user.userVerified ? View.VISIBLE : View.INVISIBLE);
        return avatar;
    }
}
