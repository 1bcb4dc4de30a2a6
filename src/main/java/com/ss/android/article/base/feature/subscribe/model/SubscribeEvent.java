/*
 * Carries one store notification in public fields that listeners read after checking type. create
 * is the only helper and sets type 1 plus the error code, leaving data null and extra 0; other
 * event types are built by setting the fields directly.
 */
package com.ss.android.article.base.feature.subscribe.model;

/**
 * A change of the subscriptions that the subscribe store tells its listeners: the type of the
 * change (1 the list, 2 the groups, 3 an entry's subscribe result, 4 a group's entries, 5 the list
 * unchanged), its error code, the changed data and an extra value (a group id, or 1 when a new
 * entry went to the front of the list).
 */
public final class SubscribeEvent {
    public int type;
    public int errorCode;
    public Object data;
    public long extra;

    /** A list event with the given error code (0 when the list was loaded). */
    public static SubscribeEvent create(int errorCode) {
        SubscribeEvent event = new SubscribeEvent();
        event.type = 1;
        event.errorCode = errorCode;
        return event;
    }
}
