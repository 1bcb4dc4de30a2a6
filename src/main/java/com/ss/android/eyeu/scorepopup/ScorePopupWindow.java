/*
 * Non-focusable popup that fills its parent, shows five stars and a hand, and keeps animating them
 * while it is visible. Every show method posts a Handler loop that replays one animation set each
 * second until dismiss removes the loop. The set is built on the first run and reused: at its
 * start all stars turn white, then each star pulses in turn and turns coloured as its pulse ends,
 * while the hand pulses alongside. setOutsideTouchable and setBackgroundDrawable together keep a
 * remembered background applied only while outside touches are on.
 */
package com.ss.android.eyeu.scorepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.AppPrefs;

public final class ScorePopupWindow extends PopupWindow {
    /**
     * Background to apply while outside touches are enabled; a transparent one is created if none
     * was set.
     */
    private Drawable backgroundDrawable;
    private AnimatorSet animatorSet;
    /**
     * Bound to the looper of the thread that builds the popup, so construction must happen on a
     * thread that has a looper.
     */
    private Handler handler = new Handler();
    // Replays the star and hand animation once a second while the popup is shown.
    private Runnable animationLoop = new Runnable() {
        @Override
        public final void run() {
            if (animatorSet == null) {
                AnimatorSet starSet = new AnimatorSet();
                starSet.playSequentially(new Animator[]{create(firstStar), create(secondStar), create(thirdStar), create(fourthStar), create(fifthStar)});
                // setDuration on a set applies to each child, so each star takes 50 ms and the
                // five run 250 ms in total, the same as the hand.
                starSet.setDuration(50);
                PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0f, 0.8f, 1.0f});
                PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0f, 0.8f, 1.0f});
                ObjectAnimator handAnimator = ObjectAnimator.ofPropertyValuesHolder(handView, new PropertyValuesHolder[]{scaleXHolder, scaleYHolder});
                handAnimator.setDuration(250);
                animatorSet = new AnimatorSet();
                // The loop reposts one second after each start, so a 250 ms run is followed by
                // about 750 ms of stillness.
                animatorSet.playTogether(new Animator[]{starSet, handAnimator});
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        // Resetting to white at each start lets the colour sweep play again on
                        // every loop.
                        firstStar.setImageResource(R.drawable.score_white_star);
                        secondStar.setImageResource(R.drawable.score_white_star);
                        thirdStar.setImageResource(R.drawable.score_white_star);
                        fourthStar.setImageResource(R.drawable.score_white_star);
                        fifthStar.setImageResource(R.drawable.score_white_star);
                    }
                });
            }
            animatorSet.start();
            // Rescheduling itself keeps the loop alive until dismiss removes it.
            handler.postDelayed(this, 1000);
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
        }
    };
    private View contentView;
    ImageView firstStar;
    ImageView secondStar;
    ImageView thirdStar;
    ImageView fourthStar;
    ImageView fifthStar;
    private ImageView handView;

    public ScorePopupWindow(Context context) {
        AppPrefs.init();
        this.contentView = LayoutInflater.from(context).inflate(R.layout.score_popup_window, null);
        this.firstStar = (ImageView) this.contentView.findViewById(R.id.iv_first_star);
        this.secondStar = (ImageView) this.contentView.findViewById(R.id.iv_second_star);
        this.thirdStar = (ImageView) this.contentView.findViewById(R.id.iv_third_star);
        this.fourthStar = (ImageView) this.contentView.findViewById(R.id.iv_forth_star);
        this.fifthStar = (ImageView) this.contentView.findViewById(R.id.iv_fifth_star);
        this.handView = (ImageView) this.contentView.findViewById(R.id.iv_hand);
        setAnimationStyle(android.R.style.Animation_Dialog);
        // The popup covers the whole parent window.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(this.contentView);
        // Calls the override below, which installs a transparent background unless one is already
        // remembered.
        setOutsideTouchable(true);
        setFocusable(false);
        this.contentView.findViewById(R.id.rl_container).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.rl_innerContainer).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.iv_close).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.iv_like).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.iv_dislike).setOnClickListener(this.clickListener);
        this.fifthStar.setOnClickListener(this.clickListener);
        this.handView.setOnClickListener(this.clickListener);
    }

    @Override
    public final void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if (touchable) {
            if (this.backgroundDrawable == null) {
                this.backgroundDrawable = new ColorDrawable(0);
            }
            // super is used here because this class's setBackgroundDrawable calls back into this
            // method.
            super.setBackgroundDrawable(this.backgroundDrawable);
            return;
        }
        super.setBackgroundDrawable(null);
    }

    @Override
    public final void setBackgroundDrawable(Drawable background) {
        // Only remembered here; it is shown only while the popup is outside-touchable, and
        // otherwise the background stays null.
        this.backgroundDrawable = background;
        setOutsideTouchable(isOutsideTouchable());
    }

    private void startAnimation() {
        this.handler.post(this.animationLoop);
    }

    /**
     * Builds one star pulse to 1.1 scale and back; its duration comes from the enclosing set, and
     * when it ends the star gets the coloured image.
     */
    private static Animator create(final ImageView star) {
        ObjectAnimator starAnimator = ObjectAnimator.ofPropertyValuesHolder(star, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0f, 1.1f, 1.0f}), PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0f, 1.1f, 1.0f})});
        starAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                star.setImageResource(R.drawable.score_color_star);
            }
        });
        return starAnimator;
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Each show variant starts the loop after the popup is displayed.
        startAnimation();
    }

    @Override
    public final void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        startAnimation();
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        startAnimation();
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        startAnimation();
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Stops further replays; an animation already running is not cancelled by this.
        this.handler.removeCallbacks(this.animationLoop);
    }
}
