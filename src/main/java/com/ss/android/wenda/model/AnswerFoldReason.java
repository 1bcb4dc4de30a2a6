/*
 * Pairs a title string with a URL string and parcels them title first. The Parcel constructor must
 * read them in that same order.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerFoldReason implements Parcelable {

    public String mTitle;

    public String mOpenUrl;

    public AnswerFoldReason() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
        dest.writeString(this.mOpenUrl);
    }

    /**
     * A null field round-trips as null, since readString returns what writeString stored.
     */
    protected AnswerFoldReason(Parcel in) {
        this.mTitle = in.readString();
        this.mOpenUrl = in.readString();
    }

    public static final Parcelable.Creator<AnswerFoldReason> CREATOR = new Parcelable.Creator<AnswerFoldReason>() {
        public AnswerFoldReason createFromParcel(Parcel source) {
            return new AnswerFoldReason(source);
        }

        public AnswerFoldReason[] newArray(int size) {
            return new AnswerFoldReason[size];
        }
    };
}
