/*
 * Shared base for the ad cell models. Each subclass passes its own style number to the
 * constructor. parseFromJson reads label, title and image_list after the AdModel fields, and
 * isValid admits style numbers 0 to 7 before deferring to AdModel.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.ad.click.AdModel;
import com.ss.android.image.model.ImageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCellBase extends AdModel
{
  private int styleType;
  public String label;
  public List<ImageInfo> imageList;
  public String title;

  public AdCellBase(int styleType)
  {
    this.styleType = styleType;
  }

  @Override
  public void parseFromJson(JSONObject object)
  {
    if (object == null)
      return;
    super.parseFromJson(object);
    this.label = object.optString("label");
    this.title = object.optString("title");
    JSONArray imageArray = object.optJSONArray("image_list");
    // The list is reset first, so a reparse without usable images leaves null rather than an
    // earlier list. Only a non-empty result from optImageList is kept.
    this.imageList = null;
    List images = ImageInfo.optImageList(imageArray, false);
    if ((images != null) && (!images.isEmpty()))
      this.imageList = images;
  }

  @Override
  public boolean isValid()
  {
    if ((this.styleType == 0) || (this.styleType == 1) || (this.styleType == 2) || (this.styleType == 3)
        || (this.styleType == 4) || (this.styleType == 5) || (this.styleType == 6) || (this.styleType == 7))
      return super.isValid();
    return false;
  }

  public final boolean hasValidImages()
  {
    if ((this.imageList == null) || (this.imageList.size() < 3))
      return false;
    // Only the first three entries are checked, so five images with a null fourth still count as
    // valid.
    for (int i = 0; i < 3; i++)
      if (this.imageList.get(i) == null)
        return false;
    return true;
  }
}
