/*
 * Thread that sends one GET to the URL it was built with and ignores the response; any throwable
 * is caught, so the thread ends without reporting.
 */
package com.ss.android.account;

import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;

public final class ShareAppTask extends CancelableThread
{
    private String url;
    public ShareAppTask(String name, IRequest.Priority priority, String url) {
        super(name, priority);
        this.url = url;
    }
    
    @Override
    public final void run() {
        try {
            NetworkUtils.executeGet(8192, this.url);
        } catch (Throwable th) {
            new StringBuilder("app_share exception:").append(th);
        }
    }
}
