/*
 * Ad cell model with style number 7 that carries one ImageInfo parsed from the image object.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.image.model.ImageInfo;

import org.json.JSONObject;

public final class AdCellPoster extends AdCellBase
{
  public ImageInfo image;

  public AdCellPoster()
  {
    super(7);
  }

  @Override
  public final boolean isValid()
  {
    // Valid only when the base checks pass and an image was parsed and reports valid itself, so a
    // poster without an image object is rejected.
    return (super.isValid()) && (this.image != null) && (this.image.isValid());
  }

  @Override
  public final void parseFromJson(JSONObject object)
  {
    super.parseFromJson(object);
    JSONObject imageJson = object.optJSONObject("image");
    if (imageJson != null)
      this.image = ImageInfo.fromJson(imageJson, true);
  }
}
