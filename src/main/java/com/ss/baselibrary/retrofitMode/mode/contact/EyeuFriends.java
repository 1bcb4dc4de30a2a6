/*
 * Friend entry built on ContactBase. It adds a user id, an avatar URL, flags and a friend_state
 * code that isBlack, isDeleted and isFriend read. It is Parcelable: writeToParcel and the Parcel
 * constructor move the same ten fields in the same order, and CREATOR relies on that order to
 * rebuild instances.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录好友
 */
public class EyeuFriends extends ContactBase implements Parcelable {

    public int top;
    public int block24h;
    public long user_id;
    public int friend_state;
    public String image_url;


    /**
     * In these state codes, 4 counts as both blacklisted and deleted, while 0 and 1 both count as
     * friend.
     */
    public static final int FRIEND_STATE_FRIEND = 1;
    public static final int FRIEND_STATE_BLACK = 3;
    public static final int FRIEND_STATE_NONE = 2;
    public static final int FRIEND_STATE_BLACK_DELETED = 4;

    // 是否被选中,自定义的
    public boolean isSelect;

    /**
     * Copies name, phone and sort letter from a plain contact and leaves user_id at 0 and
     * image_url null. So isSystemUser is false, and isFriend is true because friend_state stays 0.
     */
    public static EyeuFriends from(ContactItem item) {
        EyeuFriends eyeuFriends = new EyeuFriends();
        eyeuFriends.name = item.name;
        eyeuFriends.image_url = null;
        eyeuFriends.user_id = 0L;
        eyeuFriends.phone = item.phone;
        eyeuFriends.sortLetters = item.sortLetters;
        return eyeuFriends;
    }

    public boolean isSystemUser() {
        return user_id == 1;
    }

    public boolean isBlack() {
        return friend_state == FRIEND_STATE_BLACK || friend_state == FRIEND_STATE_BLACK_DELETED;
    }

    public boolean isDeleted() {
        return friend_state == FRIEND_STATE_NONE || friend_state == FRIEND_STATE_BLACK_DELETED;
    }

    public boolean isFriend() {
        return friend_state == FRIEND_STATE_FRIEND || friend_state == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the Parcel constructor exactly; reordering one side without
        // the other shifts every later read.
        dest.writeLong(this.user_id);
        dest.writeString(this.image_url);
        // The boolean goes out as one byte and is read back as true when non-zero.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.top);
        dest.writeInt(this.block24h);
        dest.writeInt(this.friend_state);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.sortLetters);
        dest.writeString(this.account);
    }

    public EyeuFriends() {
    }

    protected EyeuFriends(Parcel in) {
        this.user_id = in.readLong();
        this.image_url = in.readString();
        this.isSelect = in.readByte() != 0;
        this.top = in.readInt();
        this.block24h = in.readInt();
        this.friend_state = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.sortLetters = in.readString();
        this.account = in.readString();
    }

    public static final Parcelable.Creator<EyeuFriends> CREATOR = new Parcelable.Creator<EyeuFriends>() {
        @Override
        public EyeuFriends createFromParcel(Parcel source) {
            return new EyeuFriends(source);
        }

        @Override
        public EyeuFriends[] newArray(int size) {
            return new EyeuFriends[size];
        }
    };
}
