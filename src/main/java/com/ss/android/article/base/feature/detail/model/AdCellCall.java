/*
 * Ad cell model with style number 5. It adds a phone number and button text to the fields that
 * video cells also read. parseFromJson fills the AdCellBase fields, then copies the flat keys.
 * When video_info is an object, it also takes the video size, duration, id and cover URL from it.
 */
package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

public final class AdCellCall extends AdCellBase
{
  public String buttonText;
  public String coverUrl;
  public int displaySubtype;
  public String imageUrl;
  public int imageHeight;
  public int imageWidth;
  public String cellLabel;
  public String description;
  public String phoneNumber;
  public String sourceName;
  public String cellTitle;
  public int videoDuration;
  public int videoHeight;
  public String videoId;
  private JSONObject videoInfo;
  public int videoWidth;

  public AdCellCall()
  {
    super(5);
  }

  @Override
  public final void parseFromJson(JSONObject object)
  {
    if (object == null)
      return;
    super.parseFromJson(object);
    this.imageUrl = object.optString("image");
    this.imageWidth = object.optInt("image_width");
    this.imageHeight = object.optInt("image_height");
    // display_subtype falls back to 3 when the key is missing or not a number.
    this.displaySubtype = object.optInt("display_subtype", 3);
    this.description = object.optString("description");
    this.cellLabel = object.optString("label", "");
    this.sourceName = object.optString("source_name", "");
    this.videoInfo = object.optJSONObject("video_info");
    this.cellTitle = object.optString("title");
    this.phoneNumber = object.optString("phone_number");
    this.buttonText = object.optString("button_text");
    // Without a video_info object, the video fields keep their earlier values, which are 0 or null
    // on a new instance, so callers cannot assume a video id.
    if (this.videoInfo != null)
    {
      try
      {
        this.videoWidth = this.videoInfo.optInt("width");
        this.videoHeight = this.videoInfo.optInt("height");
        this.videoDuration = this.videoInfo.optInt("video_duration");
        this.videoId = this.videoInfo.optString("video_id");
        this.coverUrl = this.videoInfo.optString("cover_url");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
