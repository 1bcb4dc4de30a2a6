/*
 * Holds a user's id, name, avatar URL, intro and verify value, and parcels the four strings and
 * then the int. The Parcel constructor restores them in the same order.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    /**
     * Final, so it is fixed at construction, while every other field stays public and mutable.
     */
    public final String mUserId;

    public String mUserName;

    public String mAvatarUrl;

    public String mUserIntro;

    public int mIsVerify;

    public User(String userId) {
        this.mUserId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUserId);
        dest.writeString(this.mUserName);
        dest.writeString(this.mAvatarUrl);
        dest.writeString(this.mUserIntro);
        // mIsVerify is an int rather than a boolean and is parcelled as a full int, so any value
        // survives.
        dest.writeInt(this.mIsVerify);
    }

    /**
     * Reads the four strings and the verify flag in write order; mUserId must come first.
     */
    protected User(Parcel in) {
        this.mUserId = in.readString();
        this.mUserName = in.readString();
        this.mAvatarUrl = in.readString();
        this.mUserIntro = in.readString();
        this.mIsVerify = in.readInt();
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
}
