/*
 * Stateless helpers for null-or-empty tests, density and screen size, drawable tinting, list
 * creation, and argument and main-thread checks, so they can be called in any order from any
 * caller. The resource and colour overloads all end in the ColorStateList version of tintDrawable,
 * so the mutate-and-wrap step lives in one place.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The program's static helpers for collections, checks, sizes and drawable tints (the obfuscator
 * had merged them under a Glide package name, as com.bumptech.glide.a.a.b; Glide itself has no
 * such class).
 */
public final class CommonHelpers {

    private CommonHelpers() {
    }

    /** True when the collection is null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Dip to pixels, rounded. */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel: 10 dip at
        // density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        // DisplayMetrics sizes follow the current orientation, so width and height swap when the
        // screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The drawable resource tinted with the colour list. */
    public static Drawable getTintedDrawable(Context context, ColorStateList tint, int drawableRes) {
        // The drawable fetched from resources goes through tintDrawable, which mutates it before
        // tinting.
        return tintDrawable(tint, ContextCompat.getDrawable(context, drawableRes));
    }

    /** The drawable resource tinted with the colour. */
    public static Drawable getTintedDrawable(Context context, int tintColor, int drawableRes) {
        return tintDrawable(tintColor, ContextCompat.getDrawable(context, drawableRes));
    }

    /** A tinted copy of the drawable (null for null), so other users of it keep their colours. */
    public static Drawable tintDrawable(ColorStateList tint, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state so the tint does not reach other drawables
        // loaded from the same resource; wrap lets DrawableCompat apply the tint on older platform
        // levels too.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }

    /** A copy of the drawable (null for null) tinted with the colour. */
    public static Drawable tintDrawable(int tintColor, Drawable drawable) {
        return tintDrawable(ColorStateList.valueOf(tintColor), drawable);
    }

    /** The items as a new list that can grow. */
    @SafeVarargs
    public static <T> List<T> newArrayList(T... items) {
        // Arrays.asList has a fixed size, so it is copied into an ArrayList to allow add and
        // remove.
        return new ArrayList<>(Arrays.asList(items));
    }

    /** True when the text is null or empty. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True when the text is null or empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Fails with IllegalArgumentException unless the condition holds. */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /** Fails with IllegalStateException unless called on the main thread. */
    public static void assertMainThread() {
        // Loopers are compared by identity; on a thread without a looper, myLooper is null, so the
        // check fails there too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }
}
