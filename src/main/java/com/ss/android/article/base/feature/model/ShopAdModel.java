package com.ss.android.article.base.feature.model;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.click.AdModel;
import com.ss.android.image.model.ImageInfo;

import org.json.JSONObject;

/**
 * Ad cell for a shop or merchant, filled from JSON on top of the base ad fields. Only usable when
 * isValid passes.
 */
public final class ShopAdModel extends AdModel {
  public String adLabel;
  public String appointment;
  public String description;
  public String distance;
  public ImageInfo image;
  public String merchantArea;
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
  public final void parseFromJson(JSONObject paramJSONObject) {
    super.parseFromJson(paramJSONObject);
    this.distance = paramJSONObject.optString("distance");
    // optString yields an empty string for absent keys, so missing text fields never become null
    // here.
    this.value = paramJSONObject.optString("value");
    this.price = paramJSONObject.optString("price");
    this.sales = paramJSONObject.optString("sales");
    this.shop = paramJSONObject.optString("shop");
    this.merchantArea = paramJSONObject.optString("merchant_area");
    this.appointment = paramJSONObject.optString("appointment");
    this.openUrl = paramJSONObject.optString("open_url");
    this.description = paramJSONObject.optString("description");
    this.source = paramJSONObject.optString("source");
    this.adLabel = paramJSONObject.optString("ad_label");
    // The image is null when the "image" object is absent, which makes isValid fail.
    this.image = ImageInfo.fromJson(paramJSONObject.optJSONObject("image"), false);
  }

  /** The shop's distance from the user is known. */
  public final boolean hasLocation() {
    return !AppHelpers.isEmpty(this.distance);
  }
}
