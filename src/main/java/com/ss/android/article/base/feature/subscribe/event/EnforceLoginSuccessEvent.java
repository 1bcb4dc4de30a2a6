package com.ss.android.article.base.feature.subscribe.event;

/**
 * Posted on the message bus when a login the app asked for (to subscribe) has succeeded; the
 * subscription page refreshes its list then.
 */
public final class EnforceLoginSuccessEvent {
}
