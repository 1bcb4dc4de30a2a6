/*
 * Copies a share's target URL to the clipboard, falling back to its text when the URL is empty,
 * labels it with the title or an empty label, and shows a confirmation toast.
 */
package com.ss.android.article.share.handler;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.clipboard.ClipboardUtil;
import com.ss.android.article.share.R;
import com.ss.android.article.share.core.ShareHandler;
import com.ss.android.article.share.entity.BaseShareContent;

/**
 * Copy link handler.
 */

public final class CopyLinkHandler extends ShareHandler {
    private Context context;

    public CopyLinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean share(BaseShareContent content) {
        boolean success = false;
        // A null context or content returns false and copies nothing; otherwise the result is true
        // without checking that the text is non-empty.
        if (context != null && content != null) {
            String text = TextUtils.isEmpty(content.getTargetUrl())
                    ? content.getText() : content.getTargetUrl();
            String label = TextUtils.isEmpty(content.getTitle())
                    ? "" : content.getTitle();
            ClipboardUtil.copyText(context, label, text);
            DimensUtils.showIconToast(context.getApplicationContext(),
                    R.drawable.doneicon_popup_textpage, R.string.clip_sucess);
            success = true;
        }

        return success;
    }

}
