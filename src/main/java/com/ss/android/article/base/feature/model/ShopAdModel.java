/*
 * Models a shop-style ad on top of AdModel. parseFromJson lets the base class read its part first,
 * then fills the shop fields. isValid decides whether the ad has enough data to show. Missing
 * string keys become empty strings, which isValid then judges through AppHelpers.isEmpty.
 */
package com.ss.android.article.base.feature.model;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.click.AdModel;
import com.ss.android.image.model.ImageInfo;

import org.json.JSONObject;

public final class ShopAdModel extends AdModel {
  public String adLabel;
  public String appointment;
  public String description;
  public String distance;
  public ImageInfo image;
  public String merchantArea;
  /**
   * mode starts at 1, and parseFromJson does not change it.
   */
  public int mode = 1;
  public String openUrl;
  public String price;
  public String sales;
  public String shop;
  public String source;
  public String value;

  @Override
  public final boolean isValid() {
    // Shop, description, value and price must be non-empty per AppHelpers.isEmpty, and an image
    // must be present and itself valid; the other fields may be blank.
    return (!AppHelpers.isEmpty(this.shop))
        && (!AppHelpers.isEmpty(this.description))
        && (!AppHelpers.isEmpty(this.value))
        && (!AppHelpers.isEmpty(this.price))
        && (this.image != null)
        && (this.image.isValid());
  }

  @Override
  public final void parseFromJson(JSONObject json) {
    // json is used directly after the base call, so it must be non-null.
    super.parseFromJson(json);
    this.distance = json.optString("distance");
    this.value = json.optString("value");
    this.price = json.optString("price");
    this.sales = json.optString("sales");
    this.shop = json.optString("shop");
    this.merchantArea = json.optString("merchant_area");
    this.appointment = json.optString("appointment");
    this.openUrl = json.optString("open_url");
    this.description = json.optString("description");
    this.source = json.optString("source");
    this.adLabel = json.optString("ad_label");
    // A missing image key passes null to ImageInfo.fromJson. isValid rejects the ad if the
    // resulting image is null or not valid itself.
    this.image = ImageInfo.fromJson(json.optJSONObject("image"), false);
  }

  /** The shop's distance from the user is known. */
  public final boolean hasLocation() {
    return !AppHelpers.isEmpty(this.distance);
  }
}
