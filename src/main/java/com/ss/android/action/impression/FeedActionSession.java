/*
 * Feed-list ActionSession whose enter parameters are stored as the session's extra; recording
 * works exactly as in ActionSession.
 */
package com.ss.android.action.impression;

/**
 * The session of a feed list, which the feed shares through its cache by key and whose enter
 * parameters go with its impressions.
 */
public class FeedActionSession extends ActionSession {

    public FeedActionSession(int listType, String sessionKey, String enterParams, ActionCache cache) {
        super(listType, sessionKey, enterParams);
    }
}
