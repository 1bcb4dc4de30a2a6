/*
 * A text view that plays the exit animation from R.anim.action_exit and hides itself whenever an
 * animation on it ends. Callers replay the effect through restartAnimation, which shows the view
 * for the run. If loading the resource fails, the animation field stays null and replays do
 * nothing.
 */
package com.ss.android.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class ActionAnimView extends TextView
{
    /**
     * Null when loading failed in the constructor; restartAnimation checks this before each use.
     */
    private Animation exitAnimation;

    public ActionAnimView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        try
        {
            exitAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.action_exit);
        } catch (Exception e)
        {
            exitAnimation = null;
        }
    }

    public ActionAnimView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        try
        {
            exitAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.action_exit);
        } catch (Exception e)
        {
            exitAnimation = null;
        }
    }

    public ActionAnimView(Context context)
    {
        super(context);
        // Sets the view to INVISIBLE before anything plays, so a view built with this constructor
        // stays hidden until restartAnimation runs.
        onAnimationEnd();
        try
        {
            exitAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.action_exit);
        } catch (Exception e)
        {
            exitAnimation = null;
        }
    }

    @Override
    protected void onAnimationEnd()
    {
        // INVISIBLE rather than GONE keeps the view's layout space while it waits for the next
        // replay.
        setVisibility(View.INVISIBLE);
    }

    public final void restartAnimation()
    {
        if (exitAnimation != null)
        {
            // Clearing and resetting first lets a replay start from the beginning, even if an
            // earlier run is still in progress.
            clearAnimation();
            exitAnimation.reset();
            setVisibility(View.VISIBLE);
            startAnimation(exitAnimation);
        }
    }
}
