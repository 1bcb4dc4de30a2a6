/*
 * Hands out the one instance through which the push side reaches this IMessageDepend
 * implementation; the instance keeps no state.
 */
package com.ss.android.newmedia.message;

import com.bytedance.common.plugin.interfaces.pushmanager.IMessageDepend;

/**
 * What this app provides to the push messages.
 */
public final class MessageDependImpl implements IMessageDepend {
    private static volatile MessageDependImpl sInstance;

    private MessageDependImpl() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static MessageDependImpl getInstance() {
        if (sInstance == null) {
            synchronized (MessageDependImpl.class) {
                if (sInstance == null) {
                    sInstance = new MessageDependImpl();
                }
            }
        }
        return sInstance;
    }
}
