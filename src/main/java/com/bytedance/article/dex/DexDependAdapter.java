/*
 * Host services that dex-loaded code calls: network state, an SDK's setup with an app key, debug
 * logging, SSO switches and reporting whether a native library loaded.
 */
package com.bytedance.article.dex;

import android.content.Context;

public interface DexDependAdapter {
    void setAdapter(DexDependAdapter adapter);

    boolean isNetworkAvailable(Context context);

    void initWeiboSdk(Context context, String appKey);

    void loggerD(String tag, String msg);

    boolean loggerDebug();

    boolean canUseWeiBoSso();

    int getWeiBoSSOReqCode();

    void monitorSoLoad(String soName, boolean success);
}
