/*
 * Bundles the title, content, image URL, share URL and source text of one share into a Parcelable.
 * The Parcel constructor reads the five strings back in exactly the order writeToParcel writes
 * them, so a new field has to go at the same place in both.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于封装分享数据
 */
public class ShareData implements Parcelable {
    public String mTitle;
    public String mContent;
    public String mImageUrl;
    public String mShareUrl;
    public String mShareSource;

    public ShareData() {
    }

    /**
     * Any of these strings may be null, because readString returns null for a null that
     * writeString wrote.
     */
    protected ShareData(Parcel in) {
        mTitle = in.readString();
        mContent = in.readString();
        mImageUrl = in.readString();
        mShareUrl = in.readString();
        mShareSource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mImageUrl);
        dest.writeString(mShareUrl);
        dest.writeString(mShareSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
