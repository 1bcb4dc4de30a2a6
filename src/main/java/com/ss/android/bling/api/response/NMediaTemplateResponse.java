/*
 * Response whose only added payload is a card cover spec in data.
 */
package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;
import lorriren.model.data.Card;

public class NMediaTemplateResponse extends NResponse {

  public Card.CoverSpec data;

}
