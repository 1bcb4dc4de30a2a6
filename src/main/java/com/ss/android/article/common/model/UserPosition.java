/*
 * Holds a start index, an end index and a schema string, which Gson fills from the "start", "end"
 * and "schema" keys, and copies them through a Parcel. Comment keeps a list of these objects and
 * parcels it with writeTypedList.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserPosition implements Parcelable{
    @SerializedName(value = "start")
    public int mStart;
    @SerializedName(value = "end")
    public int mEnd;
    @SerializedName(value = "schema")
    public String mSchema;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is start, end, schema, and the Parcel constructor reads the values back the
        // same way.
        dest.writeInt(this.mStart);
        dest.writeInt(this.mEnd);
        dest.writeString(this.mSchema);
    }

    public UserPosition() {
    }

    protected UserPosition(Parcel in) {
        this.mStart = in.readInt();
        this.mEnd = in.readInt();
        this.mSchema = in.readString();
    }

    public static final Parcelable.Creator<UserPosition> CREATOR = new Parcelable.Creator<UserPosition>() {
        @Override
        public UserPosition createFromParcel(Parcel source) {
            return new UserPosition(source);
        }

        @Override
        public UserPosition[] newArray(int size) {
            return new UserPosition[size];
        }
    };
}
