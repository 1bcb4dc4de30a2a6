/*
 * Holds a role name and an optional display type and copies them through a Parcel, storing the
 * enum as its ordinal.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRole implements Parcelable{
    public String mRoleName;
    public UserRoleDisplayType mDisplayType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mRoleName);
        // -1 marks a null display type and any other value is an ordinal, so both sides need the
        // same UserRoleDisplayType declaration order.
        dest.writeInt(this.mDisplayType == null ? -1 : this.mDisplayType.ordinal());
    }

    public UserRole() {
    }

    protected UserRole(Parcel in) {
        this.mRoleName = in.readString();
        int tmpMDisplayType = in.readInt();
        // values() is indexed directly by the stored ordinal; for example, 1 becomes the second
        // constant.
        this.mDisplayType = tmpMDisplayType == -1 ? null : UserRoleDisplayType.values()[tmpMDisplayType];
    }

    public static final Parcelable.Creator<UserRole> CREATOR = new Parcelable.Creator<UserRole>() {
        @Override
        public UserRole createFromParcel(Parcel source) {
            return new UserRole(source);
        }

        @Override
        public UserRole[] newArray(int size) {
            return new UserRole[size];
        }
    };
}
