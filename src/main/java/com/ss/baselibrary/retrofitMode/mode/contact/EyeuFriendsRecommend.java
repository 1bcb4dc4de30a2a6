/*
 * Recommended contact built on ContactBase, with description, avatar, user id, state and source
 * codes. It is Parcelable so it can be passed in a Parcel.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐联系人
 */
public class EyeuFriendsRecommend extends ContactBase implements Parcelable {

    public String desc;
    public String image_url;
    public long user_id;
    public int friend_state;
    public int source;
    /**
     * add and ignore are not written to the parcel, so they come back as 0 after a round trip.
     */
    public int add;
    public int ignore;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: nine fields, strings and numbers
        // interleaved, each read back in the same position.
        dest.writeString(this.desc);
        dest.writeString(this.image_url);
        dest.writeLong(this.user_id);
        dest.writeInt(this.friend_state);
        dest.writeInt(this.source);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.sortLetters);
        dest.writeString(this.account);
    }

    public EyeuFriendsRecommend() {
    }

    protected EyeuFriendsRecommend(Parcel in) {
        this.desc = in.readString();
        this.image_url = in.readString();
        this.user_id = in.readLong();
        this.friend_state = in.readInt();
        this.source = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.sortLetters = in.readString();
        this.account = in.readString();
    }

    /**
     * CREATOR lets Android rebuild instances from a Parcel and create typed arrays of them.
     */
    public static final Parcelable.Creator<EyeuFriendsRecommend> CREATOR = new Parcelable.Creator<EyeuFriendsRecommend>() {
        @Override
        public EyeuFriendsRecommend createFromParcel(Parcel source) {
            return new EyeuFriendsRecommend(source);
        }

        @Override
        public EyeuFriendsRecommend[] newArray(int size) {
            return new EyeuFriendsRecommend[size];
        }
    };
}
