package com.ss.android.article.base.utils.link;

import android.content.Context;

import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.Locale;

public class LinkOpener
{

    Context context;

    public LinkOpener(Context context)
    {
        this.context = context;
    }

    /**
     * Open url, prefixing http:// when it has no http or rtsp scheme
     * @param linkInfo link
     */
    public void openUrl(LinkInfo linkInfo)
    {
        String finalUrl = linkInfo.url;
        if (!finalUrl.toLowerCase(Locale.ENGLISH).startsWith("http") && !finalUrl.toLowerCase(Locale.ENGLISH).startsWith("rtsp")) {
            finalUrl = "http://" + finalUrl;
        }
        AdUrlHandler.handleUrl(context, finalUrl);
    }
}
