/*
 * A single volatile slot for the IMessageDepend; setIMessageDepend replaces it for every thread
 * and accepts null.
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

/**
 * The push's process-wide settings: the host's message depend.
 */
public final class MessageConstants {
    private static volatile IMessageDepend sMessageDepend;

    private MessageConstants() {
    }

    public static void setIMessageDepend(IMessageDepend depend) {
        sMessageDepend = depend;
    }
}
