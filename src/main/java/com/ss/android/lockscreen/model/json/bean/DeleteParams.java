/*
 * Plain data holder that pairs a name with an array of item strings.
 */
package com.ss.android.lockscreen.model.json.bean;

public final class DeleteParams {

  public String name;

  public String[] items;
}
