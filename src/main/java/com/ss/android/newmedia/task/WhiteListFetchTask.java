/*
 * A one-shot thread that GETs the given URL and then posts either the body text or an empty
 * failure message to the handler; exactly one message is sent per run.
 */
package com.ss.android.newmedia.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;

/**
 * Downloads the download white list file from the URL the settings give and hands its text to
 * the handler as message 106; message 107 when it could not be fetched.
 */
public final class WhiteListFetchTask extends Thread {
    private static final int MSG_LOADED = 106;
    private static final int MSG_FAILED = 107;

    private final Context context;
    private final Handler handler;
    private final String url;

    public WhiteListFetchTask(Context context, Handler handler, String url) {
        super("WhiteListFetchTask");
        this.context = context;
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        String body = null;
        try {
            // A null or empty URL, or no network, skips the request and ends as failure.
            if (url != null && url.length() > 0 && NetworkUtils.isNetworkAvailable(context)) {
                body = NetworkUtils.executeGet(-1, url);
            }
        } catch (Throwable t) {
            // Any exception counts as not fetched.
            body = null;
        }
        // An empty body is still non-null, so it is delivered as loaded.
        if (body != null) {
            handler.sendMessage(Message.obtain(handler, MSG_LOADED, body));
        } else {
            handler.sendEmptyMessage(MSG_FAILED);
        }
    }
}
