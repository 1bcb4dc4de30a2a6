/*
 * Builds a FilterInfo from JSON with Gson. It falls back to a new empty instance when the string
 * is null or empty, when parsing yields null, or when parsing throws, so fromJson never returns
 * null.
 */
package lorriren.model;

import android.text.TextUtils;

import com.google.gson.Gson;

public class FilterInfo {

  public FilterInfo() {
  }

  public String toJson() {
    return null;
  }

  public static FilterInfo fromJson(String json) {
    FilterInfo filterInfo;
    if (TextUtils.isEmpty(json)) {
      filterInfo = new FilterInfo();
    } else {
      try {
        filterInfo = new Gson().fromJson(json, FilterInfo.class);
        if (filterInfo == null) {
          filterInfo = new FilterInfo();
        }
      } catch (Exception e) {
        filterInfo = new FilterInfo();
      }
    }
    return filterInfo;
  }
}
