/*
 * Records a smoothing step as both a level from 0 to 5 and a float intensity, and keeps the two
 * linked through the levels table. A level becomes an intensity by indexing the table. An
 * intensity becomes a level by taking the highest table entry that is not above it. Both fields
 * are parcelled in a fixed order, and both take part in equality.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcel;

public class BeautyAction extends EditorAction {
    public int beautyLevel = -1;              // 磨皮等级
    public float intensity = 0F;              // 磨皮的强度
    public static final float[] levels = new float[] { 0F, 0.2F, 0.4F, 0.6F, 0.8F, 1F };

    /**
     * Throws ArrayIndexOutOfBoundsException unless beautyLevel is between 0 and 5.
     */
    public static float level2Intensity(int beautyLevel) {
        return levels[beautyLevel];
    }

    public BeautyAction(int beautyLevel) {
        this.beautyLevel = beautyLevel;
        // An out-of-range level is kept as given, while intensity stays 0.
        if (beautyLevel >= 0 && beautyLevel < levels.length)
            intensity = levels[beautyLevel];
    }

    @Override public int describeContents() {
        return 0;
    }

    public BeautyAction(float intensity) {
        this.intensity = intensity;
        // Scans from the top, so an intensity of 0.5 stops at 0.4 and gives level 2. A negative
        // intensity matches nothing and leaves the level at -1.
        for (int i = levels.length - 1; i >= 0; i--) {
            if (intensity >= levels[i]) {
                beautyLevel = i;
                break;
            }
        }
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.beautyLevel);
        dest.writeFloat(this.intensity);
    }

    protected BeautyAction(Parcel in) {
        this.beautyLevel = in.readInt();
        this.intensity = in.readFloat();
    }

    public static final Creator<BeautyAction> CREATOR = new Creator<BeautyAction>() {
        @Override public BeautyAction createFromParcel(Parcel source) {
            return new BeautyAction(source);
        }

        @Override public BeautyAction[] newArray(int size) {
            return new BeautyAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof BeautyAction == false) return false;
        BeautyAction action = (BeautyAction) o;
        if (this.beautyLevel != action.beautyLevel) return false;
        if (Float.compare(action.intensity, intensity) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = beautyLevel;
        result = 31 * result + (intensity != +0.0f ? Float.floatToIntBits(intensity) : 0);
        return result;
    }
}
