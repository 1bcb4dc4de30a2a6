/*
 * Push info payload holding an array of channel strings.
 */
package com.ss.android.bling.api.response;

public class NPushInfo {
  public String[] channel;
}
