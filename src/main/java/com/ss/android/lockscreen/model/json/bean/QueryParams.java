/*
 * Plain data holder for a name, an array of item strings and a tag.
 */
package com.ss.android.lockscreen.model.json.bean;

public final class QueryParams {

  public String name;

  public String[] items;

  public String tag;
}
