package com.ss.android.article.base.feature.subscribe.event;

/**
 * Posted on the message bus when a favor held back by a login prompt was applied after the login,
 * so the screens that list favorites reload them.
 */
public final class FavorRefreshEvent {
}
