/*
 * Holds a question's description text with large and thumbnail image lists, and parcels them in
 * the order content, large, thumb.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

import java.util.List;

public class QuestionDesc implements Parcelable {

    public String mContent;

    public List<Image> mLargeImages;

    public List<Image> mThumbImages;

    public QuestionDesc() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mContent);
        // A null list is written as a marker and createTypedArrayList returns null for it, so null
        // survives the round trip.
        dest.writeTypedList(this.mLargeImages);
        dest.writeTypedList(this.mThumbImages);
    }

    protected QuestionDesc(Parcel in) {
        this.mContent = in.readString();
        this.mLargeImages = in.createTypedArrayList(Image.CREATOR);
        this.mThumbImages = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Creator<QuestionDesc> CREATOR = new Creator<QuestionDesc>() {
        @Override
        public QuestionDesc createFromParcel(Parcel source) {
            return new QuestionDesc(source);
        }

        @Override
        public QuestionDesc[] newArray(int size) {
            return new QuestionDesc[size];
        }
    };
}
