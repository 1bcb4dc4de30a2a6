/*
 * Records a filter choice either by numeric index or by string id. Each constructor sets one of
 * the two and leaves the other at its default of 0 or null. Both fields are parcelled in a fixed
 * order, and both must match for two actions to be equal.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;

public class PrettifyAction extends EditorAction {
    public int filterIndex;
    public String filterId;

    @Override public int describeContents() {
        return 0;
    }

    public PrettifyAction(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    /**
     * getFilterIndex in EditorActionList reads only filterIndex, so an action built from an id
     * reports index 0 there.
     */
    public PrettifyAction(String filterId) {
        this.filterId = filterId;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Writes the int and then the string, and the Parcel constructor reads them back in
        // exactly this order.
        dest.writeInt(this.filterIndex);
        dest.writeString(this.filterId);
    }

    protected PrettifyAction(Parcel in) {
        this.filterIndex = in.readInt();
        this.filterId = in.readString();
    }

    public static final Creator<PrettifyAction> CREATOR = new Creator<PrettifyAction>() {
        @Override public PrettifyAction createFromParcel(Parcel source) {
            return new PrettifyAction(source);
        }

        @Override public PrettifyAction[] newArray(int size) {
            return new PrettifyAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof PrettifyAction == false) return false;
        PrettifyAction action = (PrettifyAction) o;
        if (filterIndex != action.filterIndex) return false;
        if (filterId != null) {
            return filterId.equals(action.filterId);
        } else {
            if (action.filterId == null) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines index and id with the usual multiplier of 31. For example, index 2 with a null
        // id gives 31 * 2 + 0 = 62.
        int result = filterIndex;
        result = 31 * result + (filterId != null ? filterId.hashCode() : 0);
        return result;
    }
}
