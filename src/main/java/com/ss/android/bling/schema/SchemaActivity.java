/*
 * Entry activity for deep links. It reads the intent's data Uri and its extra.schema parcelable
 * and hands both to the SchemaRouter held by SchemaKitHolder. Every path through onCreate finishes
 * it. With no Uri it finishes at once; when no handler matches, it calls AppHelpers.finishActivity
 * first.
 */
package com.ss.android.bling.schema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.ui.base.BaseActivity;

import solid.util.LogUtils;

public class SchemaActivity
    extends BaseActivity {

  private SchemaKitHolder schemaHandler;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    schemaHandler = new SchemaKitHolder();

    // deep_link_intent
    Intent intent = getIntent();
    Uri fromUri = intent.getData();
    Parcelable extraParcelable = intent.getParcelableExtra("extra.schema");
    if (LogUtils.isEnabled()) {
      new StringBuilder("receiver schema: ").append(fromUri);
      LogUtils.logInfo("SchemaActivity");
    }
    if (fromUri == null) {
      finish();
    } else {
      // route reports whether a handler took the url. Handlers such as CameraSchemaAction start
      // their own screens before this activity finishes.
      boolean result = schemaHandler.kit.route(this, fromUri.toString(), extraParcelable);
      if (result) {
        finish();
      } else {
        // 没有识别到对应的 schema
        AppHelpers.finishActivity(this);
        finish();
      }
    }
    new StringBuilder("Uri = ").append(fromUri);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    System.gc();
  }
}
