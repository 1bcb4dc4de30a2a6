/*
 * Wraps a context, a cover spec and a set of bitmap transformations. The cover is produced by
 * AppHelpers.coverTransformation only when call runs, not when the object is built.
 */
package com.ss.android.bling.image;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import lorriren.model.data.Card;

import rx.functions.Func0;

/**
 * Deferred call that produces the cover described by {@link #spec}
 * with the given transformations.
 */

public final class CoverCallable implements Func0 {
    private final Context context;
    private final Card.CoverSpec spec;

    private final BitmapTransformation[] filters;

    private CoverCallable(Context context, Card.CoverSpec spec, BitmapTransformation[] filters) {
        this.context = context;
        this.spec = spec;
        this.filters = filters;
    }

    /**
     * This is the only way to construct an instance. The filters array is kept by reference, so
     * later changes to its elements are seen by call.
     */
    public static Func0 create(Context context, Card.CoverSpec spec, BitmapTransformation[] filters) {
        return new CoverCallable(context, spec, filters);
    }

    @Override
    public final Object call() {
        return AppHelpers.coverTransformation(context, spec, filters);
    }
}
