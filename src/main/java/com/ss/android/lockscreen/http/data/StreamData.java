/*
 * Turns a feed response into ScreenCell objects and reads has_more. parse copies each entry of the
 * data array into a cell, in order, and takes the url of the first large_image_list entry as the
 * image.
 */
package com.ss.android.lockscreen.http.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StreamData {
  public List<ScreenCell> cells;
  public boolean hasMore;

  public static StreamData parse(JSONObject json) {
    // Any failure, such as a missing data array or an entry that is not an object, is printed and
    // makes the whole result null rather than a partial list.
    try {
      StreamData data = new StreamData();
      data.hasMore = json.optBoolean("has_more");
      JSONArray dataArray = json.getJSONArray("data");
      data.cells = new ArrayList(dataArray.length());
      for (int i = 0; i < dataArray.length(); i++) {
        JSONObject temp = dataArray.optJSONObject(i);

        ScreenCell ScreenCell = new ScreenCell();

        ScreenCell.title = temp.optString("title");
        ScreenCell.behotTime = temp.optLong("behot_time");
        // openUrl and articleUrl both come from article_url.
        ScreenCell.openUrl = temp.optString("article_url");
        ScreenCell.groupId = temp.optLong("group_id");
        ScreenCell.itemId = temp.optLong("item_id");
        ScreenCell.hasVideo = temp.optBoolean("has_video");
        ScreenCell.articleUrl = temp.optString("article_url");
        ScreenCell.schemaUrl = temp.optString("schema_url");

        JSONArray imgUrlJSONArray = temp.optJSONArray("large_image_list");
        if (imgUrlJSONArray != null && imgUrlJSONArray.length() > 0) {
          JSONObject imgUrlJSON = imgUrlJSONArray.getJSONObject(0);
          String url = imgUrlJSON != null ? imgUrlJSON.optString("url") : null;
          ScreenCell.imageUrl = url;
        }

        data.cells.add(ScreenCell);
      }

      return data;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
