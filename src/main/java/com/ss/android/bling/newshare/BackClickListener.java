/*
 * Click handler that logs a back-click event and asks the host activity to handle back, but only
 * while the fragment is attached.
 */
package com.ss.android.bling.newshare;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import org.json.JSONObject;

final class BackClickListener implements View.OnClickListener {

  private final ShareFragment fragment;

  private BackClickListener(ShareFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(ShareFragment fragment) {
    return new BackClickListener(fragment);
  }

  @Override
  public final void onClick(View view) {
    // getActivity() returns null once the fragment is detached, so a late click does nothing.
    if (fragment.getActivity() != null) {
      AppHelpers.onEvent("click_back_camera", (JSONObject) null);
      fragment.getActivity().onBackPressed();
    }
  }

}
