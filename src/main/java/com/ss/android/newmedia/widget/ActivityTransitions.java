/*
 * Picks an enter/exit animation pair for an activity switch from an integer type and applies it to
 * the given activity. The forward and back methods mirror each other. Each back pair reverses the
 * direction of the matching forward pair, so a screen opened with one type should be closed with
 * the same type. Call either method right after startActivity or finish, because
 * overridePendingTransition only affects the transition that follows it.
 */
package com.ss.android.newmedia.widget;

import android.app.Activity;

import com.ss.android.common.R;
import com.ss.android.newmedia.activity.BaseToastActivity;

public final class ActivityTransitions
{
    /**
     * Animation resource ids are read once at class load, and the methods only read them.
     */
    private static int slideInLeft = R.anim.slide_in_left;
    private static int slideOutRight = R.anim.slide_out_right;
    private static int slideInRight = R.anim.slide_in_right;
    private static int slideOutLeft = R.anim.slide_out_left;
    private static int slideInLeftTop = R.anim.slide_in_left_top;
    private static int slideOutRightBottom = R.anim.slide_out_right_bottom;
    private static int slideInRightBottom = R.anim.slide_in_right_bottom;
    private static int slideOutLeftTop = R.anim.slide_out_left_top;
    private static int slideInFromBottomQuick = R.anim.slide_in_from_bottom_quick;
    private static int slideOutToBottomQuick = R.anim.slide_out_to_bottom_quick;
    private static int halfFadeIn = R.anim.half_fade_in;
    private static int halfFadeOut = R.anim.half_fade_out;

    public static void applyForwardTransition(Activity activity, int type)
    {
        if (activity == null)
        {
            return;
        }
        // Any type other than 1, 2 or 3 keeps this horizontal slide as the default.
        int enterAnim = slideInRight;
        int exitAnim = slideOutLeft;
        switch (type)
        {
        case 1:
            // A resource id of 0 tells overridePendingTransition to play no animation for that
            // side.
            enterAnim = 0;
            exitAnim = 0;
            break;

        case 2:
            enterAnim = slideInRightBottom;
            exitAnim = slideOutLeftTop;
            break;

        case 3:
            enterAnim = slideInFromBottomQuick;
            exitAnim = halfFadeOut;
            break;
        }
        // Subclasses of BaseToastActivity receive the pair through superOverridePendingTransition
        // rather than a direct overridePendingTransition call.
        if (activity instanceof BaseToastActivity)
            ((BaseToastActivity)activity).superOverridePendingTransition(enterAnim, exitAnim);
        else
            activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static void applyBackTransition(Activity activity, int type)
    {
        if (activity == null)
        {
            return;
        }
        // The default back pair reverses the default forward slide: the previous screen enters
        // from the left while this one leaves to the right.
        int enterAnim = slideInLeft;
        int exitAnim = slideOutRight;
        switch (type)
        {
        case 1:
            enterAnim = 0;
            exitAnim = 0;
            break;

        case 2:
            enterAnim = slideInLeftTop;
            exitAnim = slideOutRightBottom;
            break;

        case 3:
            // This undoes forward type 3: the screen below fades back in while the current one
            // drops quickly to the bottom.
            enterAnim = halfFadeIn;
            exitAnim = slideOutToBottomQuick;
            break;
        }
        if (activity instanceof BaseToastActivity)
            ((BaseToastActivity)activity).superOverridePendingTransition(enterAnim, exitAnim);
        else
            activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
