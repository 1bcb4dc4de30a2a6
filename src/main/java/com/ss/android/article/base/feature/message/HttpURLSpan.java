/*
 * Makes a link span that, when clicked, opens the app's home activity with the span's URL as the
 * intent data, instead of the base span's default handling. Empty URLs and URLs that fail
 * ErrorCodeResolver.isValidUrl are ignored. Nothing starts if AppDataBase reports no home activity
 * class.
 */
package com.ss.android.article.base.feature.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.newmedia.AppDataBase;

public class HttpURLSpan extends URLSpan {
    public HttpURLSpan(String url) {
        super(url);
    }

    public HttpURLSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (AppHelpers.isEmpty(url)) {
            return;
        }
        if (ErrorCodeResolver.isValidUrl(url)) {
            Context context = widget.getContext();
            Class activityClz = AppDataBase.getInstance().getHomeActivityClass();
            if (activityClz != null) {
                Intent intent = new Intent(context, activityClz);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        }
    }

}
