/*
 * Ad model parsed from the taobaosdk object. It adds an ad id, and isValid requires AdModel type 3
 * and a positive id before the AdModel check.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.ad.click.AdModel;

import org.json.JSONObject;

public final class TaobaoAd extends AdModel
{
  public long adId;

  @Override
  public final boolean isValid()
  {
    return (this.type == 3) && (this.adId > 0L) && (super.isValid());
  }

  @Override
  public final void parseFromJson(JSONObject object)
  {
    if (object == null)
      return;
    super.parseFromJson(object);
    this.adId = object.optLong("ad_id");
    object.optString("slot_id");
  }
}
