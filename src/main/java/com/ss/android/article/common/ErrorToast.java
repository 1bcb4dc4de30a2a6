/*
 * Shows a short error toast, preferring the message carried by an ApiError and falling back to a
 * fixed text chosen at construction. The public constructor resolves the string resource at once,
 * so it needs a non-null context, even though showError itself returns quietly for a null context
 * or a finishing Activity.
 */
package com.ss.android.article.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.common.http.ApiError;

public final class ErrorToast {
    private final Context context;
    private final String tipText;

    private ErrorToast(Context context, String tipText) {
        this.context = context;
        this.tipText = tipText;
    }
    
    public ErrorToast(Context context, int tipStringResid) {
        this(context, context.getString(tipStringResid));
    }

    public final void showError(Throwable error) {
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        String errorTips = "";
        // An ApiError whose mErrorTips is null or empty falls through to the default text, as does
        // any other Throwable or null.
        if (error instanceof ApiError) {
            errorTips = ((ApiError) error).mErrorTips;
            if (!TextUtils.isEmpty(errorTips)) {
                DimensUtils.showToast(context, R.drawable.close_popup_textpage, errorTips);
                return;
            }
        }
        DimensUtils.showToast(context, R.drawable.close_popup_textpage, tipText);
    }
}
