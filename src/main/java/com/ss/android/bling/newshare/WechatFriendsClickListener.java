/*
 * Click handler that shares the fragment's image, by its file path, through the WeChat helper with
 * mode 0. It does nothing if the helper or the image URI is missing.
 */
package com.ss.android.bling.newshare;

import android.view.View;

/**
 * The OnClickListener for the wechat friend button.
 */
final class WechatFriendsClickListener implements View.OnClickListener {

  private final ShareFragment fragment;

  private WechatFriendsClickListener(ShareFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(ShareFragment fragment) {
    return new WechatFriendsClickListener(fragment);
  }

  @Override
  public final void onClick(View view) {
    if (fragment.shareHelper != null && fragment.imageUri != null) {
      // Same call as the moments listener except for the final argument.
      fragment.shareHelper.shareImage(fragment.imageUri.getPath(), 0);
    }
  }

}
