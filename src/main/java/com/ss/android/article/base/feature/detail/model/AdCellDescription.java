/*
 * Ad cell model with style number 1. After the AdCellBase fields, it reads a description plus an
 * image URL and its width and height; width and height stay 0 when those keys are missing.
 */
package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

public final class AdCellDescription extends AdCellBase
{
  public String description;
  public String image;
  public int imageWidth;
  public int imageHeight;

  public AdCellDescription()
  {
    super(1);
  }

  @Override
  public final void parseFromJson(JSONObject object)
  {
    if (object == null)
      return;
    super.parseFromJson(object);
    this.description = object.optString("description");
    this.image = object.optString("image");
    this.imageWidth = object.optInt("image_width");
    this.imageHeight = object.optInt("image_height");
  }
}
