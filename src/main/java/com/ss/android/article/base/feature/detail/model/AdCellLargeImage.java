/*
 * Ad cell model with style number 6 that stores no fields of its own, so parsing keeps only what
 * AdCellBase reads.
 */
package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

public final class AdCellLargeImage extends AdCellBase
{
  public AdCellLargeImage()
  {
    super(6);
  }

  @Override
  public final void parseFromJson(JSONObject object)
  {
    super.parseFromJson(object);
    object.optInt("image_height");
    object.optInt("image_width");
    object.optString("image");
  }
}
