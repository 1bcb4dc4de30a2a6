/*
 * Holds an answer's text together with large and thumbnail image lists, and flattens them to a
 * Parcel. They are read back in the same order: content, large list, thumb list.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

import java.util.List;

public class AnswerAbstract implements Parcelable {

    public String mContent;

    public List<Image> mLargeImageList;

    public List<Image> mThumbImageList;

    public AnswerAbstract() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mContent);
        // A null list is written as a marker and comes back from createTypedArrayList as null, not
        // as an empty list.
        dest.writeTypedList(this.mLargeImageList);
        dest.writeTypedList(this.mThumbImageList);
    }

    protected AnswerAbstract(Parcel in) {
        this.mContent = in.readString();
        this.mLargeImageList = in.createTypedArrayList(Image.CREATOR);
        this.mThumbImageList = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Creator<AnswerAbstract> CREATOR = new Creator<AnswerAbstract>() {
        @Override
        public AnswerAbstract createFromParcel(Parcel source) {
            return new AnswerAbstract(source);
        }

        @Override
        public AnswerAbstract[] newArray(int size) {
            return new AnswerAbstract[size];
        }
    };
}
