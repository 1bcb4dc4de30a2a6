/*
 * Parcelable sticker model with a numeric type, a url, the doubles angle, x, y, w and h, a mode
 * and an id. getType, isBoard and isDrawSelf read the type codes. writeToParcel and the Parcel
 * constructor move the same nine fields in one fixed order, and CREATOR lets Android rebuild
 * instances from a Parcel.
 */
package lorriren.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Sticker implements Parcelable {

    public static final String STICKER_TYPE_SELF = "original";
    public static final String STICKER_TYPE_BOARD = "board";
    public static final String STICKER_TYPE_FACE_CROP = "face_crop";
    public static final String STICKER_TYPE_STICKER = "sticker";
    public static final int MODE_FIT = 0;
    public static final int MODE_FILL = 1;
    public static final int MODE_STRETCH = 2;
    public static final int MODE_FACE_CROP = 3;

    /**
     * Android uses CREATOR to rebuild stickers through the protected Parcel constructor and to
     * size arrays.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public final Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public final Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public int type;
    public String url;
    public double angle;
    public double x;
    public double y;
    public double w;
    public double h;
    public int mode;
    public long id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Sticker)) return false;

        Sticker sticker = (Sticker) o;

        // Equality compares angle, x, y, w, h, id and url; Double.compare treats NaN as equal to
        // itself and 0.0 as different from -0.0.
        if (Double.compare(sticker.angle, angle) != 0) return false;
        if (Double.compare(sticker.x, x) != 0) return false;
        if (Double.compare(sticker.y, y) != 0) return false;
        if (Double.compare(sticker.w, w) != 0) return false;
        if (Double.compare(sticker.h, h) != 0) return false;
        if (id != sticker.id) return false;
        return url != null ? url.equals(sticker.url) : sticker.url == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = url != null ? url.hashCode() : 0;
        // Each double is folded from 64 to 32 bits by xoring its halves before joining the
        // 31-based running hash, and type is mixed in last.
        temp = Double.doubleToLongBits(angle);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(x);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(w);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(h);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + type;
        return result;
    }

    public String getType() {
        // Maps the type codes: 1 gives "original", 4 gives "board", 5 gives "face_crop", and any
        // other value, such as 0 or 2, gives "sticker".
        switch (type) {
            case 1:
                return STICKER_TYPE_SELF;
            case 4:
                return STICKER_TYPE_BOARD;
            case 5:
                return STICKER_TYPE_FACE_CROP;
            default:
                return STICKER_TYPE_STICKER;
        }
    }

    public int getMode() {
        // Returns the raw mode without comparing it to the MODE_ constants.
        return mode;
    }

    public boolean isBoard() {
        // Matches the board case of getType.
        return type == 4;
    }

    public boolean isDrawSelf() {
        return type == 1;
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcelled data holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * url, angle, x, y, w, h, id, type and mode are parcelled. The read order in the Parcel
     * constructor must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts a null url, and readString returns null for it.
        dest.writeString(this.url);
        dest.writeDouble(this.angle);
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeDouble(this.w);
        dest.writeDouble(this.h);
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.mode);
    }

    protected Sticker(Parcel in) {
        this.url = in.readString();
        this.angle = in.readDouble();
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.w = in.readDouble();
        this.h = in.readDouble();
        this.id = in.readLong();
        this.type = in.readInt();
        this.mode = in.readInt();
    }

}
