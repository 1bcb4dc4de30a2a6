/*
 * Describes a user profile and the viewer's relation to that user, and keeps the block and follow
 * flags current by listening on the EventBus. It can also turn itself into a BaseUser or a JSON
 * string. The public constructor registers each new instance for typeUserStateChanged events, and
 * onCallback then updates isBlocking and isFollowing whenever an event names this user's id.
 * Instances rebuilt from a Parcel through CREATOR skip that constructor and are not registered.
 * writeToParcel and the Parcel constructor share a fixed field order.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.model.BaseUser;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.newmedia.AbstractAppData;

import java.util.List;

import org.json.JSONObject;

/**
 * 外面修改时，绑定了监听，需要注销
 */
public class User implements Parcelable, ActionCallback {
    public long mId;
    public boolean isFriend;
    /**
     * 拉入黑名单
     */
    public boolean isBlocked;
    public boolean isBlocking;
    public boolean isFollowing;
    public boolean isFollowed;
    public boolean isVerified;
    public String mAvatarUrl;
    public String mDesc;
    public String mScreenName;
    public int mFollowingCount;
    @Deprecated
    public String mName;
    public int mFollowerCount;
    public String mVerifiedContent;

    public String mMobile;

    public List<UserIconStruct> mRoleIconList;

    public GenderType mGender;

    /**
     * From here on the bus holds this instance as a callback, and onCallback below is the method
     * it calls.
     */
    public User() {
        EventBus.register(AbstractAppData.typeUserStateChanged, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeByte((byte) (isFriend ? 1 : 0));
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeByte((byte) (isBlocking ? 1 : 0));
        dest.writeByte((byte) (isFollowing ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeByte(this.isVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.mAvatarUrl);
        dest.writeString(this.mDesc);
        dest.writeString(this.mScreenName);
        dest.writeInt(this.mFollowingCount);
        dest.writeString(this.mName);
        dest.writeInt(this.mFollowerCount);
        dest.writeString(this.mVerifiedContent);
        dest.writeString(this.mMobile);
        // mGender is not written, so a copy rebuilt through CREATOR has a null gender.
        dest.writeTypedList(mRoleIconList);
    }

    protected User(Parcel in) {
        this.mId = in.readLong();
        this.isFriend = in.readByte() != 0;
        this.isBlocked = in.readByte() != 0;
        this.isBlocking = in.readByte() != 0;
        this.isFollowing = in.readByte() != 0;
        this.isFollowed = in.readByte() != 0;
        this.isVerified = in.readByte() != 0;
        this.mAvatarUrl = in.readString();
        this.mDesc = in.readString();
        this.mScreenName = in.readString();
        this.mFollowingCount = in.readInt();
        this.mName = in.readString();
        this.mFollowerCount = in.readInt();
        this.mVerifiedContent = in.readString();
        this.mMobile = in.readString();
        this.mRoleIconList = in.createTypedArrayList(UserIconStruct.CREATOR);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object onCallback(Object... values) {
        // The event arrives as an array: index 0 holds the event type, index 1 the user id as a
        // Long, and index 2 a SparseArrayCompat that maps state keys to integer values.
        EventBus.EventType type = (EventBus.EventType) values[0];
        if (AbstractAppData.typeUserStateChanged.equals(type)) {
            long userId = (long) values[1];
            if (userId == mId) {
                SparseArrayCompat<Integer> states = (SparseArrayCompat<Integer>) values[2];
                // 1: 拉黑状态
                int state = states.get(1, -1);
                if (state >= 0) {
                    isBlocking = state > 0;
                }
                // 2: 关注状态
                state = states.get(2, -1);
                if (state >= 0) {
                    isFollowing = state > 0;
                }
            }
        }
        // No result is passed back to the bus for any event.
        return null;
    }

    /**
     * Copies only the id and the four relation flags; the profile text and the counts are left
     * out.
     */
    public BaseUser toBaseUser() {
        BaseUser user = new BaseUser(mId);
        user.setIsBlocked(isBlocked);
        user.setIsBlocking(isBlocking);
        user.setIsFollowed(isFollowed);
        user.setIsFollowing(isFollowing);
        return user;
    }

    /**
     * Builds a JSON object through AppHelpers.putOpt with the id, screen name, avatar URL,
     * description and four relation flags, then turns it into a string with JsonArticleParser.
     */
    public String toSpipeUser() {
        JSONObject jsonObject = new JSONObject();
        AppHelpers.putOpt(jsonObject, "user_id", mId);
        AppHelpers.putOpt(jsonObject, "screen_name", mScreenName);
        AppHelpers.putOpt(jsonObject, "avatar_url", mAvatarUrl);
        AppHelpers.putOpt(jsonObject, "description", mDesc);
        AppHelpers.putOpt(jsonObject, "is_blocked", isBlocked);
        AppHelpers.putOpt(jsonObject, "is_blocking", isBlocking);
        AppHelpers.putOpt(jsonObject, "is_followed", isFollowed);
        AppHelpers.putOpt(jsonObject, "is_following", isFollowing);
        return JsonArticleParser.toJsonString(jsonObject);
    }
}
