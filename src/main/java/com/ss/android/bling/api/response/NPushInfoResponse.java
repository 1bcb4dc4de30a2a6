/*
 * Response that wraps a single push info payload in its data field.
 */
package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;

public class NPushInfoResponse extends NResponse {
  public NPushInfo data;
}
