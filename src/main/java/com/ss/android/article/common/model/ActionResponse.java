/*
 * Carries a server error code and tip text, which Gson fills from the "err_no" and "err_tips" keys
 * and callers read through the ErrorResponse getters. Instances move between components either as
 * a Parcelable through CREATOR or by Java serialization. The Parcel constructor must read the
 * fields in the order writeToParcel writes them: the int code first, then the tip string.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.article.common.http.ErrorResponse;

import java.io.Serializable;

/**
 * action返回的model
 */
public class ActionResponse implements Parcelable,ErrorResponse, Serializable {

    private static final long serialVersionUID = -3421113862435896477L;

    @SerializedName(value = "err_no")
    public int mErrorCode;

    @SerializedName(value = "err_tips")
    public String mErrorTips;

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getErrorTips() {
        return mErrorTips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor below; reading the string before the
        // int would misalign the data.
        dest.writeInt(mErrorCode);
        dest.writeString(mErrorTips);
    }

    public ActionResponse() {
    }

    protected ActionResponse(Parcel in) {
        mErrorCode = in.readInt();
        mErrorTips = in.readString();
    }

    public static final Parcelable.Creator<ActionResponse> CREATOR = new Parcelable.Creator<ActionResponse>() {
        @Override
        public ActionResponse createFromParcel(Parcel source) {
            return new ActionResponse(source);
        }

        @Override
        public ActionResponse[] newArray(int size) {
            return new ActionResponse[size];
        }
    };
}
