/*
 * Pairs an Image with a URL string and parcels both: the image first as a nested Parcelable, then
 * the string.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

public class CompressedImageInfo implements Parcelable {

    public Image mImage;

    public String mOriginUrl;

    public CompressedImageInfo(Image image, String originUrl) {
        mImage = image;
        mOriginUrl = originUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name, so the reader needs Image's class loader. A null
        // image is written as null and read back as null.
        dest.writeParcelable(this.mImage, flags);
        dest.writeString(this.mOriginUrl);
    }

    protected CompressedImageInfo(Parcel in) {
        this.mImage = in.readParcelable(Image.class.getClassLoader());
        this.mOriginUrl = in.readString();
    }

    public static final Parcelable.Creator<CompressedImageInfo> CREATOR = new Parcelable.Creator<CompressedImageInfo>() {
        public CompressedImageInfo createFromParcel(Parcel source) {
            return new CompressedImageInfo(source);
        }

        public CompressedImageInfo[] newArray(int size) {
            return new CompressedImageInfo[size];
        }
    };
}
