/*
 * ImageSpan subclass whose resource constructors pass the application context rather than the
 * given one; the constructor with the extra byte argument asks for baseline alignment.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AppImageSpan extends ImageSpan {
    public AppImageSpan(Drawable b) {
        super(b);
    }

    public AppImageSpan(Context context, int resourceId) {
        super(context.getApplicationContext(), resourceId);
    }

    public AppImageSpan(Context context, int resourceId, byte bytehack) {
        super(context.getApplicationContext(), resourceId, ImageSpan.ALIGN_BASELINE);
    }
}
