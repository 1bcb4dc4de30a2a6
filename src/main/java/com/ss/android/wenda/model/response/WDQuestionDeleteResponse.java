/*
 * Carries the result of a question delete request, an error number, error tips and a question id,
 * as a Parcelable.
 */
package com.ss.android.wenda.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class WDQuestionDeleteResponse implements Parcelable{

    public int mErrNo;
    public String mErrTips;
    public String mQid;

    /**
     * The only constructor reads the fields in the order writeToParcel writes them, an int and
     * then the two strings, so both methods must change together.
     */
    protected WDQuestionDeleteResponse(Parcel in) {
        mErrNo = in.readInt();
        mErrTips = in.readString();
        mQid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mErrNo);
        dest.writeString(mErrTips);
        dest.writeString(mQid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WDQuestionDeleteResponse> CREATOR = new Creator<WDQuestionDeleteResponse>() {
        @Override
        public WDQuestionDeleteResponse createFromParcel(Parcel in) {
            return new WDQuestionDeleteResponse(in);
        }

        @Override
        public WDQuestionDeleteResponse[] newArray(int size) {
            return new WDQuestionDeleteResponse[size];
        }
    };
}
