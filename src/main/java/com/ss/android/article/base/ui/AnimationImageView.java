/*
 * Image button that flips between a selected and an unselected drawable, either at once through
 * setSelected or through a two-stage click animation. Both drawables start as day-mode resource
 * ids, read from XML attributes or passed to setResources, and AppHelpers.themedRes turns them
 * into the ids actually shown. A click plays the shrink-and-fade-out set; its end listener swaps
 * to the alternate image and starts the grow-and-fade-in set, whose own end listener flips
 * selectedState. The animating flag is shared by these paths and turns clicks and setSelected into
 * no-ops until the second stage ends or clearAnimation runs.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;

/**
 * Image view supporting changing between two states with
 * or without animation, and responding to clicks with animation.
 */
public class AnimationImageView extends ImageView {

    private int unselectedRes;
    private int selectedRes;

    // animation for fading out the current image
    private AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

    // animation for fading in the alternate image
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

    // animation for scaling up the alternate image around its center
    private ScaleAnimation scaleUpAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

    // animation for scaling down the current image around its center
    private ScaleAnimation scaleDownAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Tension 2 makes both scale animations run past their target and then settle back, so the
     * shrink briefly dips below 0.6 before resting there.
     */
    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0f);

    // Two stages of animation
    // First stage: current image fading out and scaling down
    // Second stage: new image fading in and scaling up
    // First stage acts as transition stage
    private AnimationSet clickAnimation = new AnimationSet(false);
    /**
     * Second stage, started only from the end listener of clickAnimation; its own end listener is
     * what clears animating.
     */
    AnimationSet toggleAnimation = new AnimationSet(false);

    // Current state. False = unselected, true = selected.
    private boolean selectedState = false;

    /**
     * Drawable on screen now; updateCurrentRes derives it from selectedState, and the click
     * animation swaps it with alternateRes between the two stages.
     */
    public int currentRes;

    public int alternateRes;

    /**
     * True from playClickAnimation until the second stage ends or clearAnimation runs.
     */
    boolean animating = false;

    // day-mode resource ids, resolved through AppHelpers.themedRes
    private int selectedResId;

    private int unselectedResId;

    private boolean forceReload = false;

    /**
     * Re-resolves both stored ids through AppHelpers.themedRes, so calling it again after a theme
     * change loads new drawables but keeps the selected state. A resolved id of 0 clears the image
     * instead of loading a drawable.
     */
    public final void reloadResources(boolean changeIcon) {
        forceReload = changeIcon;

        selectedRes = AppHelpers.themedRes(selectedResId);
        unselectedRes = AppHelpers.themedRes(unselectedResId);
        updateCurrentRes(selectedState);

        if (currentRes == 0) {
            setImageDrawable(null);
        } else {
            setImageDrawable(getResources().getDrawable(currentRes));
        }
    }

    /**
     * The ids are kept unresolved so that reloadResources can resolve them again later.
     */
    public final void setResources(int selected, int unselected, boolean changeIcon) {

        selectedResId = selected;
        unselectedResId = unselected;

        reloadResources(changeIcon);
    }

    @Override
    public void setSelected(boolean selected) {
        // Ignored during the click animation so the state cannot change under it; the final
        // listener calls this again once animating is false.
        if (!animating) {
            selectedState = selected;
            updateCurrentRes(selected);
            setImageResource(currentRes);
        }
    }

    @Override
    public boolean isSelected() {
        return selectedState;
    }

    private void updateCurrentRes(boolean selected) {
        currentRes = selected ? selectedRes : unselectedRes;
        alternateRes = selected ? unselectedRes : selectedRes;
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // A null listener is ignored, so an earlier wrapped listener stays attached.
        if (listener != null) {
            super.setOnClickListener(new OnClickListener() {
                @Override public final void onClick(View v) {
                    // The listener runs as soon as the animation is started, not when it ends;
                    // clicks made during an animation reach neither.
                    if (!animating) {
                        playClickAnimation();
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    public final void playClickAnimation() {
        animating = true;
        startAnimation(clickAnimation);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // load attributes
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AnimationImageView, defStyle, 0);
            selectedResId = a.getResourceId(R.styleable.AnimationImageView_selectedResDay, 0);
            unselectedResId = a
                .getResourceId(R.styleable.AnimationImageView_unselectedResDay, 0);

            // Resolved before recycle while both ids are known; without attrs both ids stay 0.
            reloadResources(forceReload);
            a.recycle();
        }

        // configure animation durations
        fadeOutAnimation.setDuration(100);
        fadeInAnimation.setDuration(200);
        scaleDownAnimation.setDuration(100);
        scaleDownAnimation.setInterpolator(overshootInterpolator);
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.setInterpolator(overshootInterpolator);

        // configure animation sets
        clickAnimation.addAnimation(fadeOutAnimation);
        clickAnimation.addAnimation(scaleDownAnimation);

        toggleAnimation.addAnimation(fadeInAnimation);
        toggleAnimation.addAnimation(scaleUpAnimation);

        final AnimationImageView self = this;

        // after the first stage of click animation, change to the other image
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override public final void onAnimationStart(Animation anim) {
            }

            @Override public final void onAnimationRepeat(Animation anim) {
            }

            @Override public final void onAnimationEnd(Animation animation) {
                // Swapping here keeps currentRes equal to the drawable on screen during the second
                // stage. Example: starting unselected, currentRes becomes selectedRes before the
                // fade-in begins.
                self.setImageResource(self.alternateRes);
                int tempRes = self.currentRes;
                self.currentRes = self.alternateRes;
                self.alternateRes = tempRes;
                self.startAnimation(toggleAnimation);
            }
        });

        // after the second stage (image fading in), the animation is complete
        toggleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override public final void onAnimationStart(Animation animation) {
            }

            @Override public final void onAnimationEnd(Animation animation) {
                self.animating = false;
                // Flipping and then calling setSelected recomputes both ids from the new state,
                // which matches the swap done after stage one.
                self.selectedState = !self.selectedState;
                setSelected(self.selectedState);
            }

            @Override public final void onAnimationRepeat(Animation animation) {
            }
        });

        setImageResource(currentRes);
    }

    public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void clearAnimation() {
        // Resetting the flag directly lets clicks and setSelected work again after the animation
        // is cleared.
        super.clearAnimation();
        animating = false;
    }
}
