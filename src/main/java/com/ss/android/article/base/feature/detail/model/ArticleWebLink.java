/*
 * Holds a title, a web title and a web URL read from one JSON object; a null object leaves the
 * fields unchanged.
 */
package com.ss.android.article.base.feature.detail.model;

import org.json.JSONObject;

public final class ArticleWebLink
{
  public String title;
  public String webTitle;
  public String webUrl;

  public final void fillFromJson(JSONObject object)
  {
    if (object == null)
      return;
    this.title = object.optString("title");
    this.webTitle = object.optString("web_title");
    this.webUrl = object.optString("web_url");
  }
}
