package com.ss.android.bling.schema.Actions;

import android.content.Context;

import bolts.AppLinkNavigation;

import com.ss.android.bling.schema.route.SchemaHandler;

/**
 * Calls the dismiss helper and reports the link as handled.
 */
public final class DismissSchemaAction extends SchemaHandler {
  @Override public final boolean handle(Context context, String url) {
    AppLinkNavigation.finishActivity(context);
    // Marks this handler as chainable.
    chainable = true;
    return true;
  }
}
