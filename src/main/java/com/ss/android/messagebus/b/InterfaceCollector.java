/*
 * Appends to a list the MessageType, with the given tag, of each interface a class implements,
 * directly or through superinterfaces, recursing depth-first.
 */
package com.ss.android.messagebus.b;

import com.ss.android.messagebus.MessageType;

import java.util.List;

public final class InterfaceCollector {


    public final void collectInterfaces(List<MessageType> eventTypes, Class<?> eventTypeClass,
            String tag) {
        // 首先处理接口
        if (eventTypeClass != null) {
            Class<?>[] interfaces = eventTypeClass.getInterfaces();
            for (Class<?> eventClaxx : interfaces) {
                // Interfaces already in the list are skipped, so one reached by two paths appears
                // once and is not walked again.
                if (!eventTypes.contains(new MessageType(eventClaxx, tag))) {
                    eventTypes.add(new MessageType(eventClaxx, tag));
                    collectInterfaces(eventTypes, eventClaxx, tag);
                }
            }
        }
    }
}
