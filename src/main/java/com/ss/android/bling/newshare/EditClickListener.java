/*
 * Click handler that logs an edit event and opens the editor on the fragment's image from its host
 * activity.
 */
package com.ss.android.bling.newshare;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import org.json.JSONObject;

final class EditClickListener implements View.OnClickListener {

  private final ShareFragment fragment;

  private EditClickListener(ShareFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(ShareFragment fragment) {
    return new EditClickListener(fragment);
  }

  @Override
  public final void onClick(View view) {
    AppHelpers.onEvent("click_to_edit", (JSONObject) null);
    FragmentActivity activity = fragment.getActivity();
    fragment.getActivity();
    // imageUri must be set by the time of this click; its path is read here without the null
    // checks the share listeners make.
    AppHelpers.openEditor(
        activity,
        AppHelpers.mediaOf(fragment.imageUri.getPath()),
        "eyeu",
        null);
  }

}
