/*
 * Reads select_link from a praise_data object nested in the given JSON. parse returns null when
 * the outer object is null or has no praise_data object.
 */
package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

public final class PraiseInfo
{
  public String selectLink;

  public static PraiseInfo parse(JSONObject object)
  {
    if (object != null)
    {
      JSONObject praiseJson = object.optJSONObject("praise_data");
      if (praiseJson != null)
      {
        PraiseInfo praiseInfo = new PraiseInfo();
        praiseInfo.selectLink = praiseJson.optString("select_link");
        praiseJson.optInt("praise_num");
        return praiseInfo;
      }
      return null;
    }
    return null;
  }
}
