/*
 * Records an online filter step by its style string. The step is parcelled as a single string and
 * compared by that style alone, with two null styles counting as equal.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;

public class OnLineFilterAction extends EditorAction {

    public String style;

    public OnLineFilterAction(String style) {
        this.style = style;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.style);
    }

    /**
     * The read order must match writeToParcel, which writes only the style.
     */
    protected OnLineFilterAction(Parcel in) {
        this.style = in.readString();
    }

    public static final Creator<OnLineFilterAction> CREATOR =
            new Creator<OnLineFilterAction>() {
                @Override public OnLineFilterAction createFromParcel(Parcel source) {
                    return new OnLineFilterAction(source);
                }

                @Override public OnLineFilterAction[] newArray(int size) {
                    return new OnLineFilterAction[size];
                }
            };

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof OnLineFilterAction == false) return false;
        OnLineFilterAction that = (OnLineFilterAction) o;
        // A non-null style is compared with String.equals, which returns false when the other
        // style is null.
        if (style != null) {
            return style.equals(that.style);
        } else {
            if (that.style == null) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null style hashes to 0, and equal styles give equal hashes.
        return style != null ? style.hashCode() : 0;
    }
}
