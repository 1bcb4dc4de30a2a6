/*
 * Represents a user by id together with relation flags (following, followed, blocking, blocked,
 * parsed) read from JSON. The flags live in a SpipeUserStatus taken from a static cache keyed by
 * user id, so every BaseUser with the same id reads and writes the same flags. Each extract method
 * reads one optional JSON key and leaves state unchanged when that key is absent. extractFields
 * runs the relation extractors together, toJson writes the same keys back, and updateFields copies
 * them from another instance.
 */
package com.ss.android.account.model;

import com.bytedance.common.utility.collection.KeyValueMap;
import com.ss.android.common.CancelableThread;
import com.ss.android.newmedia.widget.Dedupable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUser implements Dedupable {
    public final long mUserId;

    /**
     * Stays 0 until extractMessageUserId or updateFields sets it; updateFields copies only
     * positive values.
     */
    public long mMessageUserId = 0;
    public String mFailReason;

    public boolean mIsLoading;

    public int mReasonType = 0;
    public String mNewSource;

    public String mNewReason;

    public long mMediaId;

    private final String mKey;

    public final SpipeUserStatus mStatus;

    public BaseUser(long userId) {
        mUserId = userId;
        // A negative id gets an empty key instead of its digits. For example, id 42 gives "42",
        // while ids -1 and -5 get the same key.
        mKey = (userId < 0) ? "" : String.valueOf(userId);
        mIsLoading = false;
        // Shares the status cached for this id, so flags set through this object are seen by every
        // other user object with that id.
        mStatus = SpipeUserStatus.obtain(mUserId);
    }

    public void extractIsFollowing(JSONObject jobj) {
        if (jobj != null && jobj.has("is_following")) {
            // The key is checked first, so an absent key keeps the shared flag as it is instead of
            // resetting it to false.
            setIsFollowing(CancelableThread.optBoolean(jobj,"is_following", false));
        }
    }

    public void setIsFollowing(boolean following) {
        mStatus.setIsFollowing(following);
    }

    public boolean isFollowing() {
        return mStatus.isFollowing();
    }

    public void extractIsFollowed(JSONObject jobj) {
        if (jobj != null && jobj.has("is_followed")) {
            setIsFollowed(CancelableThread.optBoolean(jobj,"is_followed", false));
        }
    }

    public void extractMediaId(JSONObject jobj) {
        if (jobj != null && jobj.has("media_id")) {
            try {
                // optLong already falls back to 0 for a value that is not a number. mMediaId is
                // not touched by extractFields, toJson or updateFields, so callers must invoke
                // this method on its own.
                mMediaId = jobj.optLong("media_id", 0);
            } catch (Exception e) {
            }
        }
    }

    public void setIsFollowed(boolean followed) {
        mStatus.setIsFollowed(followed);
    }

    public boolean isFollowed() {
        return mStatus.isFollowed();
    }

    public void extractIsBlocking(JSONObject jobj) {
        if (jobj != null && jobj.has("is_blocking")) {
            setIsBlocking(CancelableThread.optBoolean(jobj,"is_blocking", false));
        }
    }

    public void setIsBlocking(boolean isBlocking) {
        mStatus.setIsBlocking(isBlocking);
    }

    public boolean isBlocking() {
        return mStatus.isBlocking();
    }

    public void extractIsBlocked(JSONObject jobj) {
        if (jobj != null && jobj.has("is_blocked")) {
            setIsBlocked(CancelableThread.optBoolean(jobj,"is_blocked", false));
        }
    }

    public void setIsBlocked(boolean isBlocked) {
        mStatus.setIsBlocked(isBlocked);
    }

    public boolean isBlocked() {
        return mStatus.isBlocked();
    }

    public boolean hasBlockRelation() {
        return mStatus.isBlocked() || mStatus.isBlocking();
    }

    public void extractMessageUserId(JSONObject jobj) {
        if (jobj != null && jobj.has("message_user_id")) {
            // optLong without a fallback yields 0 for a non-numeric value.
            mMessageUserId = jobj.optLong("message_user_id");
        }
    }

    @Override
    public String getItemKey() {
        return mKey;
    }

    @Override
    public boolean skipDedup() {
        return false;
    }

    /**
     * A null oldInfo changes nothing. When both objects have the same id they share one status, so
     * copying the four flags has no effect. A non-positive mMessageUserId on oldInfo keeps the
     * current value.
     */
    public void updateFields(BaseUser oldInfo) {
        if (oldInfo != null) {
            setIsBlocked(oldInfo.isBlocked());
            setIsBlocking(oldInfo.isBlocking());
            setIsFollowed(oldInfo.isFollowed());
            setIsFollowing(oldInfo.isFollowing());
            if (oldInfo.mMessageUserId > 0) {
                mMessageUserId = oldInfo.mMessageUserId;
            }
        }
    }

    /**
     * Writes only the four relation flags and the message user id; the user id, media id and
     * parsed flag are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("is_following", isFollowing());
        jobj.put("is_followed", isFollowed());
        jobj.put("is_blocking", isBlocking());
        jobj.put("is_blocked", isBlocked());
        jobj.put("message_user_id", mMessageUserId);
        return jobj;
    }

    /**
     * Returns false only for null input. A non-null object with none of the keys still returns
     * true and changes nothing. This method neither sets the parsed flag nor reads media_id.
     */
    public boolean extractFields(JSONObject jObj) {
        if (jObj == null) {
            return false;
        }
        extractIsFollowed(jObj);
        extractIsBlocking(jObj);
        extractIsFollowing(jObj);
        extractIsBlocked(jObj);
        extractMessageUserId(jObj);
        return true;
    }

    public boolean isParsed() {
        return mStatus.isParsed();
    }

    public void setIsParsed(boolean isParsed) {
        mStatus.setIsParsed(isParsed);
    }

    /**
     * One status per user id, created on first obtain and kept in sCache. The private constructor
     * routes all creation through obtain.
     */
    public static class SpipeUserStatus {
        final long mUserId;
        protected static KeyValueMap<Long, SpipeUserStatus> sCache = new KeyValueMap<Long, SpipeUserStatus>();

        boolean mIsFollowing; // 是否已被当前用户关注
        boolean mIsFollowed;
        boolean mIsBlocking; // 是否已被当前用户屏蔽（拉黑）
        boolean mIsBlocked;
        boolean mIsParsed;

        private SpipeUserStatus(long id) {
            mUserId = id;
        }

        /**
         * Class-level locking keeps two threads that ask for the same new id from each creating
         * and caching a separate status.
         */
        public synchronized static SpipeUserStatus obtain(long id) {
            SpipeUserStatus status = sCache.get(id);
            if (status == null) {
                status = new SpipeUserStatus(id);
                sCache.put(id, status);
            }
            return status;
        }

        public void setIsFollowing(boolean isFollowing) {
            mIsFollowing = isFollowing;
        }

        public boolean isFollowing() {
            return mIsFollowing;
        }

        public void setIsFollowed(boolean isFollowed) {
            mIsFollowed = isFollowed;
        }

        public boolean isFollowed() {
            return mIsFollowed;
        }

        public void setIsBlocking(boolean isBlocking) {
            mIsBlocking = isBlocking;
        }

        public boolean isBlocking() {
            return mIsBlocking;
        }

        public void setIsBlocked(boolean isBlocked) {
            mIsBlocked = isBlocked;
        }

        public boolean isBlocked() {
            return mIsBlocked;
        }

        /**
         * Shared per id like the other flags, so once any object for an id is marked parsed, every
         * object with that id reports parsed.
         */
        public boolean isParsed() {
            return mIsParsed;
        }

        public void setIsParsed(boolean parsed) {
            mIsParsed = parsed;
        }
    }
}
