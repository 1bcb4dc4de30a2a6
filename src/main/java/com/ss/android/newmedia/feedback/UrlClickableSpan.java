/*
 * Span that opens its URL with an ACTION_VIEW intent when clicked, first rewriting an sslocal
 * scheme to the app's own snssdk<appId> scheme.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.base.service.ServiceManager;
import com.ss.android.AppInfo;

public final class UrlClickableSpan extends ClickableSpan {
    private String url;

    public UrlClickableSpan(String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View widget) {
        // A click does nothing when AppHelpers.isEmpty returns true for the URL.
        if(!AppHelpers.isEmpty(url)){
            Uri uri = Uri.parse(url);
            Context context = widget.getContext();

            if (context != null && uri != null) {
                if ("sslocal".equals(uri.getScheme())) {
                    AppInfo appInfo = ServiceManager.getService(AppInfo.class);
                    if(appInfo != null){
                        String scheme="snssdk"+appInfo.getAppId();
                        url=url.replaceFirst("sslocal",scheme);
                    }
                    uri = Uri.parse(url);
                }
                // Any failure to start the activity, such as no activity handling the URI, is
                // swallowed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                    context.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        }

    }
}
