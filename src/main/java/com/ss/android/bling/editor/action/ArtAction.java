/*
 * Editor action that carries one image URL string and is written to and read from a Parcel, so it
 * can be passed in Intents or Bundles. CREATOR rebuilds it through the protected Parcel
 * constructor.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;

public class ArtAction extends EditorAction {
    public String imgUrl;

    @Override public int describeContents() {
        return 0;
    }

    public ArtAction(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
    }

    /**
     * Reads the single string back from the same position where writeToParcel wrote it.
     */
    protected ArtAction(Parcel in) {
        this.imgUrl = in.readString();
    }

    public static final Creator<ArtAction> CREATOR = new Creator<ArtAction>() {
        @Override public ArtAction createFromParcel(Parcel source) {
            return new ArtAction(source);
        }

        @Override public ArtAction[] newArray(int size) {
            return new ArtAction[size];
        }
    };
}
