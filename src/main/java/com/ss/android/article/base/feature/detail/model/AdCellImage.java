/*
 * Ad cell model with style number 2. parseFromJson fills the AdCellBase fields, then the image URL
 * and its width and height; the sizes stay 0 when their keys are missing.
 */
package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

public final class AdCellImage extends AdCellBase
{
  public String image;
  public int imageWidth;
  public int imageHeight;

  public AdCellImage()
  {
    super(2);
  }

  @Override
  public final void parseFromJson(JSONObject object)
  {
    if (object == null)
      return;
    super.parseFromJson(object);
    object.optString("description");
    this.image = object.optString("image");
    this.imageWidth = object.optInt("image_width");
    this.imageHeight = object.optInt("image_height");
  }
}
