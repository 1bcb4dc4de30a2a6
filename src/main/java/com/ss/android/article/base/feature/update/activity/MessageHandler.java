/*
 * Handles messages for the fragment's WeakHandler; it reads each message's code and takes no
 * action.
 */
package com.ss.android.article.base.feature.update.activity;

import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;

final class MessageHandler implements WeakHandler.MessageCallback {

    @Override
    public void handleMsg(Message msg) {
        int k = msg.what;
    }

}
