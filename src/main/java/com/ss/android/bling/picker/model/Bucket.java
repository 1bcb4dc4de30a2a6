/*
 * Mutable record for one image folder as FolderAdapter shows it: id, name, image count, newest
 * image Uri and modified time.
 */
package com.ss.android.bling.picker.model;

import android.net.Uri;

public final class Bucket {
  /**
   * The defaults describe the all_piv_id bucket that the schema actions pass to PickImgActivity.
   */
  public String bucketId = "all_piv_id";
  public String bucketName = "所有文件夹";
  public long imgCount = 0;
  public Uri newestImgUri = null;
  public long modifiedTime = 0;

  @Override public final String toString() {
    return "Bucket{"
        + "bucketId="
        + bucketId
        + ", bucketName='"
        + bucketName
        + '\''
        + ", "
        + "imgCounts="
        + imgCount
        + ", newestImgUri="
        + newestImgUri
        + ", modifiedTIme="
        + modifiedTime
        + '}';
  }
}
