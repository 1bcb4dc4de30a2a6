/*
 * Pairs an icon Image with an action URL and copies both through a Parcel, with the Image going
 * through its own Parcelable code.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

public class UserIconStruct implements Parcelable{
    public Image icon_url;
    public String action_url;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.icon_url, flags);
        dest.writeString(this.action_url);
    }

    /**
     * There is no other constructor, so instances come only from a Parcel, either here or through
     * CREATOR. The Image class loader lets readParcelable find that class.
     */
    protected UserIconStruct(Parcel in) {
        this.icon_url = in.readParcelable(Image.class.getClassLoader());
        this.action_url = in.readString();
    }

    public static final Creator<UserIconStruct> CREATOR = new Creator<UserIconStruct>() {
        @Override
        public UserIconStruct createFromParcel(Parcel source) {
            return new UserIconStruct(source);
        }

        @Override
        public UserIconStruct[] newArray(int size) {
            return new UserIconStruct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
