/*
 * Builds an ImageView that plays a two-stage pop animation inside an existing layout. addToGroup
 * creates the view and measures it at the natural size of its themed drawable. It stores that size
 * in static fields shared by every instance, then adds the view hidden. Once scaleInAnimation is
 * started on the view, the view appears and grows from nothing with an overshoot over 300 ms. Its
 * end listener then starts animationSet, which enlarges the view to 1.5 times while fading it out,
 * and finally sets it GONE.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;
import com.ss.android.dialog.DialogFactory;

/**
 * 点赞动画视图，通过 addToGroup 添加到父布局中
 */
public final class DiggAnimationView extends ImageView {
    /**
     * 点赞动画视图测量后的宽度
     */
    static int measuredWidth = 0;
    /**
     * 点赞动画视图测量后的高度
     */
    static int measuredHeight = 0;

    private int imageResId = R.drawable.add_all_dynamic;
    /**
     * Grows from 0 to full size around the view's centre; unlike the other animations it is not
     * private.
     */
    ScaleAnimation scaleInAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation
            .RELATIVE_TO_SELF, 0.5f);
    private ScaleAnimation scaleOutAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation
            .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
    /**
     * shareInterpolator is false, so each child keeps its own interpolator; neither child has a
     * start offset, so both run together.
     */
    AnimationSet animationSet = new AnimationSet(false);

    DisplayMetrics displayMetrics = new DisplayMetrics();
    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2f);
    private LinearInterpolator linearInterpolator = new LinearInterpolator();

    private DiggAnimationView(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        DialogFactory.isNightMode();
        // The drawable has to be set here, because addToGroup measures the view right after
        // construction and an empty ImageView would measure 0 by 0.
        updateDrawable();
        scaleInAnimation.setInterpolator(overshootInterpolator);
        scaleInAnimation.setDuration(300);
        scaleOutAnimation.setInterpolator(linearInterpolator);
        scaleOutAnimation.setDuration(100);
        fadeAnimation.setDuration(100);
        animationSet.addAnimation(scaleOutAnimation);
        animationSet.addAnimation(fadeAnimation);
        // 放大出现后接着播放放大淡出动画
        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(animationSet);
            }
        });
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The set does not fill after, so once it ends the view would snap back to full
                // size and opacity; GONE hides it until the next run.
                setVisibility(GONE);
            }
        });
    }

    /**
     * 若父布局是 RelativeLayout、LinearLayout 或 FrameLayout，则向其添加一个 DiggAnimationView，否则返回 null
     *
     * @param group 父布局
     * @return 添加的 DiggAnimationView 或 null
     */
    public static DiggAnimationView addToGroup(ViewGroup group) {
        DiggAnimationView view = null;
        // Subclasses of these three pass too; any other ViewGroup gets null and nothing is added.
        boolean isRoot = group instanceof RelativeLayout
                || group instanceof LinearLayout
                || group instanceof FrameLayout;
        if (!isRoot) {
            return view;
        }
        view = new DiggAnimationView(group.getContext());
        view.setId(R.id.digg_animation_view);
        // GONE keeps the hidden view from taking a slot in a LinearLayout's row or column; other
        // parents get INVISIBLE.
        view.setVisibility(group instanceof LinearLayout ? View.GONE : View.INVISIBLE);
        // UNSPECIFIED specs let the ImageView report its drawable's intrinsic size, e.g. 60 by 60
        // px for a 60 by 60 px drawable with no padding.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // These are static fields, so each call overwrites the size for all instances and the last
        // view added wins.
        measuredWidth = view.getMeasuredWidth();
        measuredHeight = view.getMeasuredHeight();
        // 将 DiggAnimationView 添加到 group 中
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(measuredWidth, measuredHeight);
        group.addView(view, layoutParams);
        return view;
    }

    public void updateDrawable() {
        int drawableId = AppHelpers.themedRes(imageResId);
        setImageDrawable(getResources().getDrawable(drawableId));
    }
}
