/*
 * Resolves the hijack script path through AppHelpers.findScriptFile on a dispatcher thread. It
 * stores the result in the HijackJsResource as localPath and marks the currently fetched md5 as
 * the loaded one.
 */
package com.ss.android.article.base.app;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.baselib.network.dispatcher.DispatcherThread;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;

final class HijackLoadThread extends DispatcherThread {
    private JsResourceManager.HijackJsResource owner;
    private String path;

    HijackLoadThread(JsResourceManager.HijackJsResource hijackJsResource, String name, IRequest.Priority priority, String path) {
        super(name, priority);
        this.owner = hijackJsResource;
        this.path = path;
    }

    @Override
    public final void run() {
        super.run();
        try {
            String p = AppHelpers.findScriptFile(this.path);
            synchronized (this) {
                this.owner.localPath = p;
                this.owner.loadedMd5 = this.owner.fetchedMd5;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // The loading flag is cleared even after a failure, so loadHijackJs can start a new load
        // on a later refresh or fetch result.
        this.owner.loading.getAndSet(false);
    }
}
