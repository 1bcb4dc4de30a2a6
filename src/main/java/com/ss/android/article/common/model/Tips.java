/*
 * Holds one tip's id, ad id, display text, display duration and open URL, which Gson fills from
 * the snake_case key on each field. Instances move through a Parcel or by Java serialization. The
 * Parcel constructor must read in writeToParcel's order: two longs, a string, an int, then a
 * string.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 提示信息
 */
public class Tips implements Parcelable, Serializable {
    /**
     * A fixed version id for Java serialization keeps stored or sent instances readable for as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = -3386565038573538231L;
    @SerializedName(value = "tip_id")
    public long mId;
    @SerializedName(value = "ad_id")
    public long mAdId;
    @SerializedName(value = "display_info")
    public String mDisplayInfo;
    @SerializedName(value = "display_duration")
    public int mDisplayDuration;
    @SerializedName(value = "open_url")
    public String mOpenUrl;

    public Tips() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeLong(this.mAdId);
        dest.writeString(this.mDisplayInfo);
        dest.writeInt(this.mDisplayDuration);
        dest.writeString(this.mOpenUrl);
    }

    protected Tips(Parcel in) {
        this.mId = in.readLong();
        this.mAdId = in.readLong();
        this.mDisplayInfo = in.readString();
        this.mDisplayDuration = in.readInt();
        this.mOpenUrl = in.readString();
    }

    public static final Parcelable.Creator<Tips> CREATOR = new Parcelable.Creator<Tips>() {
        @Override
        public Tips createFromParcel(Parcel source) {
            return new Tips(source);
        }

        @Override
        public Tips[] newArray(int size) {
            return new Tips[size];
        }
    };
}
