/*
 * Holds a group's id, title, thumbnail URL, open URL and media type, and copies them across a
 * Parcel. The enum is stored as its ordinal, so the writing and reading sides must use the same
 * MediaType declaration order.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Group implements Parcelable {
    public long mId;
    public String mTitle;
    public String mThumbUrl;
    public String mOpenUrl;
    public MediaType mMediaType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mThumbUrl);
        dest.writeString(this.mOpenUrl);
        // A null media type is written as -1, a value no ordinal can take; a constant at ordinal 2
        // is written as 2.
        dest.writeInt(this.mMediaType == null ? -1 : this.mMediaType.ordinal());
    }

    public Group() {
    }

    protected Group(Parcel in) {
        this.mId = in.readLong();
        this.mTitle = in.readString();
        this.mThumbUrl = in.readString();
        this.mOpenUrl = in.readString();
        int tmpMediaType = in.readInt();
        this.mMediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
