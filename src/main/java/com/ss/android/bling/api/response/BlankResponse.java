/*
 * Response type with no payload beyond the base response fields.
 */
package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;

public final class BlankResponse extends NResponse {

}
