package com.bumptech.glide.a.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import java.util.Collection;

/**
 * The program's static helpers for collections, sizes and drawable tints (the obfuscator had
 * merged them under a Glide package name; Glide itself has no such class). One overload per use.
 */
public final class b {

    private b() {
    }

    /** True when the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Dip to pixels, rounded. */
    public static int a(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen width in pixels. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height in pixels. */
    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The drawable resource tinted with the colour list. */
    public static Drawable a(Context context, ColorStateList tint, int drawableRes) {
        return a(tint, ContextCompat.getDrawable(context, drawableRes));
    }

    /** The drawable resource tinted with the colour. */
    public static Drawable a(Context context, int tintColor, int drawableRes) {
        return a(tintColor, ContextCompat.getDrawable(context, drawableRes));
    }

    /** A tinted copy of the drawable (null for null), so other users of it keep their colours. */
    public static Drawable a(ColorStateList tint, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }

    /** A copy of the drawable (null for null) tinted with the colour. */
    public static Drawable a(int tintColor, Drawable drawable) {
        return a(ColorStateList.valueOf(tintColor), drawable);
    }
}
