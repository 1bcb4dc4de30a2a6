/*
 * Holds one user action on a feed item: fixed inputs (action name, time, item, target platforms)
 * plus mutable result and count fields that are filled in later.
 */
package com.ss.android.account.model;

import com.ss.android.model.FeedItem;

import java.util.List;

public class ActionData {
    public final String mAction;
    public final long   mTimeMillis;
    public final FeedItem mItem;
    public final List<PlatformItem> mPlats;

    public int      mError;
    public int      mPostError;
    public boolean  mSuccess;
    public long     mAdId;
    /**
     * The counts start at -1, so a count that was never assigned can be told apart from a real
     * zero.
     */
    public int mDiggCount = -1;
    public int mBuryCount = -1;
    public int mRepinCount = -1;
    public int mCommentCount = -1;
    public int mLikeCount = -1;
    public String mExistAction;
    public String mExpiredPlatform;

    public int mMsgValue;

    public ActionData(String action, long timeMillis, FeedItem item, List<PlatformItem> plats) {
        mAction = action;
        mTimeMillis = timeMillis;
        mItem = item;
        mPlats = plats;
    }

    public boolean mRepostSuccess;
}
