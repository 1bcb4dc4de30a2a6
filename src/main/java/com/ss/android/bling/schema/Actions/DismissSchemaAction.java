/*
 * Finishes the current activity through AppHelpers and sets the inherited chainable flag to true
 * before reporting the schema as handled.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.schema.route.SchemaHandler;

public final class DismissSchemaAction extends SchemaHandler {
  @Override public final boolean handle(Context context, String url) {
    AppHelpers.finishActivity(context);
    chainable = true;
    return true;
  }
}
