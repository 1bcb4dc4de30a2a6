/*
 * Click handler that shares the fragment's image file path through the WeChat helper with the
 * second argument 1. It does nothing until both the helper and the image URI are set.
 */
package com.ss.android.bling.newshare;

import android.view.View;

final class WechatMomentClickListener implements View.OnClickListener {

  private final ShareFragment fragment;

  private WechatMomentClickListener(ShareFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(ShareFragment fragment) {
    return new WechatMomentClickListener(fragment);
  }

  @Override
  public final void onClick(View view) {
    if(fragment.shareHelper != null && fragment.imageUri != null) {
      // Both fields are read at click time, so values set after the listener was created are seen.
      fragment.shareHelper.shareImage(fragment.imageUri.getPath(), 1);
    }
  }

}
