/*
 * Holds one comment with its author, counts and flags, and copies it across a Parcel field by
 * field. A reply is itself a Comment, so writeToParcel and the Parcel constructor recurse through
 * mReplyComment. The author, the reply and the UserPosition list each go through their own types'
 * Parcel code. Both methods must keep the same field order.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Comment implements Parcelable {
    public long mId;
    public String mContent;
    public long mCreateTime;
    public int mDiggCount;
    public boolean isDigged;
    public User mUser;
    public Comment mReplyComment;
    public boolean isCanDelete;
    public List<UserPosition> mUserPosition;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mContent);
        dest.writeLong(this.mCreateTime);
        dest.writeInt(this.mDiggCount);
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isDigged ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mUser, flags);
        dest.writeParcelable(this.mReplyComment, flags);
        dest.writeByte(isCanDelete ? (byte) 1 : (byte) 0);
        // writeTypedList writes each UserPosition through its own writeToParcel, and
        // createTypedArrayList below rebuilds them with UserPosition.CREATOR.
        dest.writeTypedList(mUserPosition);
    }

    public Comment() {
    }

    protected Comment(Parcel in) {
        this.mId = in.readLong();
        this.mContent = in.readString();
        this.mCreateTime = in.readLong();
        this.mDiggCount = in.readInt();
        this.isDigged = in.readByte() != 0;
        this.mUser = in.readParcelable(User.class.getClassLoader());
        this.mReplyComment = in.readParcelable(Comment.class.getClassLoader());
        this.isCanDelete = in.readByte() != 0;
        this.mUserPosition = in.createTypedArrayList(UserPosition.CREATOR);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
