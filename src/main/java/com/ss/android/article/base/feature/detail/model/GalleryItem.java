/*
 * One gallery entry with a title, an abstract and an image, built only through parse. parse
 * returns a non-null item for any non-null object, even when every key is missing, so parseGallery
 * checks the fields itself.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.image.model.ImageInfo;

import org.json.JSONObject;

public final class GalleryItem
{
  public ImageInfo subImage;
  public String subTitle;
  public String subAbstract;

  private GalleryItem()
  {
  }

  public static GalleryItem parse(JSONObject object)
  {
    if (object == null)
      return null;
    GalleryItem item = new GalleryItem();
    try
    {
      item.subTitle = object.optString("sub_title");
      item.subAbstract = object.optString("sub_abstract");
      JSONObject imageJson = object.optJSONObject("sub_image");
      if (imageJson != null)
        item.subImage = ImageInfo.fromJson(imageJson, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return item;
  }
}
