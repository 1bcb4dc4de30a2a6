package com.ss.android.article.base.feature.detail.model;

import com.ss.android.ad.model.BaseAd;

import org.json.JSONObject;

/**
 * Taobao ad entry; valid only when type is 3, adId is positive and the base check passes.
 */
public final class TaobaoAd extends BaseAd
{
  public long adId;

  @Override
  public final boolean isValid()
  {
    return (this.type == 3) && (this.adId > 0L) && (super.isValid());
  }

  @Override
  public final void extractFields(JSONObject object)
  {
    if (object == null)
      return;
    super.extractFields(object);
    this.adId = object.optLong("ad_id");
    object.optString("slot_id");
  }
}
