/*
 * Holds the state of a crop step: the crop and image rectangles, the image matrix, scale, rotation
 * angle, the crop box in view coordinates, and the target aspect ratio. writeToParcel and the
 * Parcel constructor must list their fields in the same order, because a Parcel is read back by
 * position. equals and hashCode cover all seven fields, so identical crop states compare equal.
 */
package com.ss.android.bling.editor.action;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;

public class CropAction extends EditorAction {
    public RectF cropRect;
    public RectF imageRect;
    public Matrix imageMatrix;
    public double scale;
    public float angle;

    public RectF cropViewRect; // 视图坐标系内的裁剪框
    public float targetAspectRatio; // 宽高比

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Null rectangles are allowed: writeParcelable records a null, and readParcelable returns
        // it as null.
        dest.writeParcelable(this.cropRect, flags);
        dest.writeParcelable(this.imageRect, flags);
        dest.writeDouble(this.scale);
        dest.writeFloat(this.angle);
        dest.writeParcelable(this.cropViewRect, flags);
        dest.writeFloat(this.targetAspectRatio);
    }

    /**
     * Fields start unset, with null rectangles and matrix and zero numbers, and the caller fills
     * them in.
     */
    public CropAction() {
    }

    protected CropAction(Parcel in) {
        // RectF's class loader is passed so the framework can find RectF's CREATOR when it
        // unparcels the value.
        this.cropRect = in.readParcelable(RectF.class.getClassLoader());
        this.imageRect = in.readParcelable(RectF.class.getClassLoader());
        this.scale = in.readDouble();
        this.angle = in.readFloat();
        this.cropViewRect = in.readParcelable(RectF.class.getClassLoader());
        this.targetAspectRatio = in.readFloat();
    }

    public static final Creator<CropAction> CREATOR = new Creator<CropAction>() {
        @Override public CropAction createFromParcel(Parcel source) {
            return new CropAction(source);
        }

        @Override public CropAction[] newArray(int size) {
            return new CropAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof CropAction)) return false;
        CropAction that = (CropAction) o;
        // Unlike ==, Double.compare and Float.compare treat NaN as equal to itself and treat -0.0
        // as different from +0.0.
        if (Double.compare(that.scale, scale) != 0) return false;
        if (Float.compare(that.angle, angle) != 0) return false;
        if (Float.compare(that.targetAspectRatio, targetAspectRatio) != 0) return false;
        if (cropRect != null ? !cropRect.equals(that.cropRect) : that.cropRect != null) return false;
        if (imageRect != null ? !imageRect.equals(that.imageRect) : that.imageRect != null)
            return false;
        if (!(cropViewRect != null ? cropViewRect.equals(that.cropViewRect)
            : that.cropViewRect == null)) return false;
        return imageMatrix != null ? imageMatrix.equals(that.imageMatrix) : that.imageMatrix == null;
    }

    @Override
    public int hashCode() {
        int result = cropRect != null ? cropRect.hashCode() : 0;
        result = 31 * result + (imageRect != null ? imageRect.hashCode() : 0);
        long temp;
        temp = Double.doubleToLongBits(scale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // The != test against +0.0f also maps -0.0f to 0. Because equals tells the two apart, this
        // only causes a hash collision.
        result = 31 * result + (angle != +0.0f ? Float.floatToIntBits(angle) : 0);
        result = 31 * result + (cropViewRect != null ? cropViewRect.hashCode() : 0);
        result = 31 * result + (targetAspectRatio != +0.0f ? Float.floatToIntBits(targetAspectRatio)
            : 0);
        result = 31 * result + (imageMatrix != null ? imageMatrix.hashCode() : 0);
        return result;
    }
}
