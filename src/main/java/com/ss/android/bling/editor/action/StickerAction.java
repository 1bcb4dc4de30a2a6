/*
 * Records a sticker step as either a list of Sticker objects or a string held in coverl. Each
 * constructor fills one of these fields and leaves the other null. The list is parcelled as a
 * typed list that Sticker.CREATOR rebuilds, followed by the string.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;

import lorriren.model.data.Sticker;

import java.util.List;

public class StickerAction extends EditorAction {

    public List<Sticker> stickers;
    public String coverl;

    public StickerAction(List<Sticker> stickers) {
        // Stores the caller's list by reference, so later changes to that list show up in this
        // action.
        this.stickers = stickers;
    }

    public StickerAction(String coverl) {
        this.coverl = coverl;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker and read back as null by createTypedArrayList.
        dest.writeTypedList(this.stickers);
        dest.writeString(this.coverl);
    }

    protected StickerAction(Parcel in) {
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.coverl = in.readString();
    }

    public static final Creator<StickerAction> CREATOR = new Creator<StickerAction>() {
        @Override public StickerAction createFromParcel(Parcel source) {
            return new StickerAction(source);
        }

        @Override public StickerAction[] newArray(int size) {
            return new StickerAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof StickerAction == false) return false;
        StickerAction that = (StickerAction) o;
        // List equality compares the Sticker elements pairwise in order and relies on
        // Sticker.equals.
        if (stickers != null ? !stickers.equals(that.stickers) : that.stickers != null) return false;
        if (coverl != null) {
            return coverl.equals(that.coverl);
        } else {
            if (that.coverl == null) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = stickers != null ? stickers.hashCode() : 0;
        result = 31 * result + (coverl != null ? coverl.hashCode() : 0);
        return result;
    }
}
