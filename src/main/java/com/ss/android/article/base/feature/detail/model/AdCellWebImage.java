/*
 * Ad cell model with style number 4. On top of the AdCellBase fields, it adds an image URL, a
 * description, a web_url link and the image size.
 */
package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

public final class AdCellWebImage extends AdCellBase
{
  public String image = null;
  public String description = null;
  public String webUrl = null;
  /**
   * Width and height stay 0 when their keys are missing or not numeric.
   */
  public int imageWidth = 0;
  public int imageHeight = 0;

  public AdCellWebImage()
  {
    super(4);
  }

  @Override
  public final void parseFromJson(JSONObject object)
  {
    super.parseFromJson(object);
    this.image = object.optString("image");
    this.description = object.optString("description");
    this.webUrl = object.optString("web_url");
    this.imageWidth = object.optInt("image_width");
    this.imageHeight = object.optInt("image_height");
  }
}
