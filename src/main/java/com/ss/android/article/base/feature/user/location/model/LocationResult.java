/*
 * Carries the chosen province and optional area back to the caller as a Parcelable. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, province then area.
 */
package com.ss.android.article.base.feature.user.location.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.common.util.AppHelpers;

public class LocationResult implements Parcelable {

    public String province;
    public String area;

    public LocationResult() {
    }

    protected LocationResult(Parcel in) {
        this.province = in.readString();
        this.area = in.readString();
    }

    /**
     * Joins the parts with no separator: province "X" and area "Y" give "XY", an empty area gives
     * "X", and an empty province gives "" even when an area is set.
     */
    public String toString(){
        if(AppHelpers.isEmpty(province)){
            return "";
        }else if(AppHelpers.isEmpty(area)){
            return province;
        }
        return province + area;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.province);
        dest.writeString(this.area);
    }

    public static final Parcelable.Creator<LocationResult> CREATOR = new Parcelable.Creator<LocationResult>() {
        public LocationResult createFromParcel(Parcel source) {return new LocationResult(source);}

        public LocationResult[] newArray(int size) {return new LocationResult[size];}
    };
}
