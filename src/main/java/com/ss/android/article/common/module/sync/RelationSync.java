/*
 * Posts a new RelationSync on the EventBus each time; the event carries no fields, so only its
 * type signals the change.
 */
package com.ss.android.article.common.module.sync;

import com.ss.android.messagebus.EventBus;

/**
 * Tells the app that the user's follow relations changed (a follow, a concern, a block), so that
 * the screens showing them reload: the change is posted on the message bus.
 */
public final class RelationSync {

    public static void notifyChanged() {
        EventBus.post(new RelationSync());
    }
}
