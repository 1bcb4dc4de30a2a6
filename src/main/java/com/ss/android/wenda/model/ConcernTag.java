/*
 * Describes a tag by id, name and schema strings, parcelled in that order. Equality and hashing
 * use only the id.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConcernTag implements Parcelable {

    public String mCid;

    public String mName;

    public String mSchema;

    public ConcernTag() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCid);
        dest.writeString(this.mName);
        dest.writeString(this.mSchema);
    }

    protected ConcernTag(Parcel in) {
        this.mCid = in.readString();
        this.mName = in.readString();
        this.mSchema = in.readString();
    }

    public static final Creator<ConcernTag> CREATOR = new Creator<ConcernTag>() {
        public ConcernTag createFromParcel(Parcel source) {
            return new ConcernTag(source);
        }

        public ConcernTag[] newArray(int size) {
            return new ConcernTag[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Tags match on mCid alone and ignore name and schema, so a list or set treats two same-id
        // tags as one.
        if (obj instanceof ConcernTag) {
            ConcernTag tag = (ConcernTag) obj;
            return tag.mCid != null && tag.mCid.equals(mCid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes mCid alone, so equal tags land in the same bucket; a null mCid hashes to 0.
        return mCid == null ? 0 : mCid.hashCode();
    }
}
