/*
 * Initializes app logging with the stored context on its own thread, after the superclass run
 * step.
 */
package com.ss.android.account;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.concurrent.NamedThread;

/**
 * 在后台线程中执行 AppLink 相关处理
 */
public final class AppLinkTask extends NamedThread {

    private Context context = null;

    public AppLinkTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        AppHelpers.initAppLog(context);
    }
}
