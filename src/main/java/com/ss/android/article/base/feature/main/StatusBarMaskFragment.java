/*
 * Fragment that inflates fragment_camera_mask and sets its status_bar_fake view's height to the
 * device's status bar height.
 */
package com.ss.android.article.base.feature.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.feed.R;

public final class StatusBarMaskFragment extends Fragment {
  @Override
  @Nullable
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
    View view = inflater.inflate(R.layout.fragment_camera_mask, group, false);
    View statusBarFake = view.findViewById(R.id.status_bar_fake);
    // The params are changed and set back so the new height takes effect; the layout must contain
    // status_bar_fake or the next line throws.
    ViewGroup.LayoutParams layoutParams = statusBarFake.getLayoutParams();
    layoutParams.height = DimensUtils.getStatusBarHeight(inflater.getContext());
    statusBarFake.setLayoutParams(layoutParams);
    return view;
  }
}
