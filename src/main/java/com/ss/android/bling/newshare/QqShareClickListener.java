package com.ss.android.bling.newshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.bling.R;

final class QqShareClickListener implements View.OnClickListener {

  private final ShareFragment fragment;

  private QqShareClickListener(ShareFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(ShareFragment fragment) {
    return new QqShareClickListener(fragment);
  }

  @Override
  public final void onClick(View view) {
    Bundle params = new Bundle();
    params.putString("share_platform", "qq");
    // The share click is logged with its platform before checking whether sharing can go ahead.
    AppHelpers.onEventBundle("share_photo", params);
    if (fragment.shareClient != null && fragment.imageUri != null) {
      // Shows a toast instead of launching a chooser when QQ is not installed.
      if (!QqShareHelper.isQqSsoSupported(fragment.getActivity())) {
        DimensUtils.showToast(fragment.getActivity(), R.drawable.close_popup_textpage, R.string.toast_qq_not_install);
      } else {
        Intent localIntent = new Intent();
        localIntent.setAction("android.intent.action.SEND");
        localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        localIntent.putExtra("android.intent.extra.TEXT", "奇妙相机");
        localIntent.putExtra("android.intent.extra.STREAM", fragment.imageUri);
        localIntent.setType("image/*");
        // Restricting the package limits the chooser to QQ's share targets.
        localIntent.setPackage("com.tencent.mobileqq");
        fragment.startActivity(Intent.createChooser(localIntent, "分享到"));
      }
    }
  }

}
