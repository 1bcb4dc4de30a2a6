/*
 * Carries a question's id, title, schema and an answer count, and parcels the three strings and
 * then the int. The Parcel constructor reads them in the same order.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleQuestion implements Parcelable {

    public String mQid;

    public String mTitle;

    public String mSchema;

    public int mAnswerNum;

    public SimpleQuestion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mQid);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSchema);
        // Written last as an int, so the constructor must read the three strings before it.
        dest.writeInt(this.mAnswerNum);
    }

    protected SimpleQuestion(Parcel in) {
        this.mQid = in.readString();
        this.mTitle = in.readString();
        this.mSchema = in.readString();
        this.mAnswerNum = in.readInt();
    }

    public static final Parcelable.Creator<SimpleQuestion> CREATOR = new Parcelable.Creator<SimpleQuestion>() {
        public SimpleQuestion createFromParcel(Parcel source) {
            return new SimpleQuestion(source);
        }

        public SimpleQuestion[] newArray(int size) {
            return new SimpleQuestion[size];
        }
    };
}
