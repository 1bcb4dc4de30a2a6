/*
 * Stores a longitude, latitude and place text, which Gson fills from the "longitude", "latitude"
 * and "position" keys or the three-argument constructor sets. Instances move through a Parcel or
 * by Java serialization. The Parcel constructor reads the two floats and then the string, in the
 * order writeToParcel wrote them.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 地理位置model
 */
public class Geography implements Parcelable, Serializable {
    @SerializedName(value = "longitude")
    public float mLongitude;
    @SerializedName(value = "latitude")
    public float mLatitude;
    @SerializedName(value = "position")
    public String mPosition;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.mLongitude);
        dest.writeFloat(this.mLatitude);
        dest.writeString(this.mPosition);
    }

    public Geography() {
    }

    /**
     * Arguments go in longitude-then-latitude order, the same order in which the fields are
     * written to the Parcel.
     */
    public Geography(float longitude, float latitude, String pos) {
        this.mLongitude = longitude;
        this.mLatitude = latitude;
        mPosition = pos;
    }

    protected Geography(Parcel in) {
        this.mLongitude = in.readFloat();
        this.mLatitude = in.readFloat();
        this.mPosition = in.readString();
    }

    public static final Parcelable.Creator<Geography> CREATOR = new Parcelable.Creator<Geography>() {
        @Override
        public Geography createFromParcel(Parcel source) {
            return new Geography(source);
        }

        @Override
        public Geography[] newArray(int size) {
            return new Geography[size];
        }
    };
}
