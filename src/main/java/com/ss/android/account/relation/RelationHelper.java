/*
 * Keeps users keyed by mUserId in insertion order. Following the same user again replaces the
 * stored object without changing its place, and unfollowing an absent user does nothing. Both
 * methods are synchronized, so callers on any thread share one map safely.
 */
package com.ss.android.account.relation;

import android.content.Context;

import com.ss.android.account.model.SpipeUser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users the account followed or unfollowed while the app runs (kept by the app data as its
 * account state): a follow result adds the user, an unfollow result takes it out. Built with the
 * context of the screen that first reports a follow.
 */
public final class RelationHelper {
    private final Map<Long, SpipeUser> followedUsers = new LinkedHashMap<>();

    public RelationHelper(Context context) {
    }

    public synchronized void follow(SpipeUser user) {
        followedUsers.put(user.mUserId, user);
    }

    public synchronized void unfollow(SpipeUser user) {
        followedUsers.remove(user.mUserId);
    }
}
