/*
 * Parcelable record for one media item: its id, content Uri, file path, orientation, capture time,
 * location, bucket and pixel size. Instances cross Intent or process boundaries through
 * writeToParcel and the Parcel constructor, which must handle the fields in exactly the same
 * order. A path-only instance keeps the field defaults: bucket id all_piv_id, zero location and
 * zero size.
 */
package com.ss.android.bling.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class MediaInfo implements Parcelable {
  public static final Creator<MediaInfo> CREATOR = new Creator() {
    public MediaInfo createFromParcel(Parcel in) {
      return new MediaInfo(in);
    }

    public MediaInfo[] newArray(int size) {
      return new MediaInfo[size];
    }
  };
  /**
   * The defaults matter only for the path-based constructors. The full constructor overwrites
   * every field except width and height, and the Parcel constructor overwrites all of them.
   */
  public int orientation = 0;
  public long taken = 0L;
  public double latitude = 0.0D;
  public double longitude = 0.0D;
  public String bucketId = "all_piv_id";
  public String bucketName = "所有图片";
  public int id;
  public Uri uri;
  public String path;
  public int width = 0;
  public int height = 0;

  /**
   * width and height are not parameters here and stay 0 until assigned directly.
   */
  public MediaInfo(int id, Uri uri, String path, int orientation,
                   long taken, double latitude, double longitude,
                   String bucketId, String bucketName) {
    this.id = id;
    this.uri = uri;
    this.path = path;
    this.orientation = orientation;
    this.taken = taken;
    this.latitude = latitude;
    this.longitude = longitude;
    this.bucketId = bucketId;
    this.bucketName = bucketName;
  }

  /**
   * The read order mirrors writeToParcel field by field. A new field must be added at the same
   * position in both, or every later value shifts and is misread.
   */
  protected MediaInfo(Parcel in) {
    this.id = in.readInt();
    // Uri's class loader is passed so readParcelable can create the concrete Uri subclass that was
    // written.
    this.uri = in.readParcelable(Uri.class.getClassLoader());
    this.path = in.readString();
    this.orientation = in.readInt();
    this.taken = in.readLong();
    this.latitude = in.readDouble();
    this.longitude = in.readDouble();
    this.bucketId = in.readString();
    this.bucketName = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
  }

  public MediaInfo(String path) {
    this.path = path;
  }

  public MediaInfo() {
    this("");
  }

  public String getPath() {
    // A null or empty path becomes an empty string, so callers never receive null from this
    // getter.
    return TextUtils.isEmpty(this.path) ? "" : this.path;
  }

  public String getParentPath() {
    // An empty path gives an empty string, but a bare file name with no separator makes
    // File.getParent return null.
    return TextUtils.isEmpty(this.path) ? "" : (new File(this.path)).getParent();
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeParcelable(this.uri, 0);
    dest.writeString(this.path);
    dest.writeInt(this.orientation);
    dest.writeLong(this.taken);
    dest.writeDouble(this.latitude);
    dest.writeDouble(this.longitude);
    dest.writeString(this.bucketId);
    dest.writeString(this.bucketName);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
  }

  public String toString() {
    return "MediaInfo{id=" + this.id + ", uri=" + this.uri + ", path=\'" + this.path +
        '\'' + ", orientation=" +
        this.orientation + ", taken=" + this.taken + ", latitude=" +
        this.latitude + ", longitude=" + this.longitude + ", bucketId=\'" + this.bucketId +
        '\'' + ", bucketName=\'" + this.bucketName + '\'' + ", width=" + this.width + ", height=" +
        this.height + '}';
  }
}
