/*
 * Hosts a ShareFragment and passes the launching intent's extras as its arguments, where the
 * fragment reads the image URI.
 */
package com.ss.android.bling.newshare;

import android.os.Bundle;

import com.ss.android.bling.R;
import com.ss.android.newmedia.activity.BaseToastActivity;

/**
 * The activity used to share the selected photo.
 */
public class ShareActivity extends BaseToastActivity {

  private static String fragmentTag = "SHARE_FRAGMENT_TAG";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit);
    ShareFragment fragment = new ShareFragment();
    fragment.setArguments(getIntent().getExtras());
    // replace leaves only this fragment in the container, and commitAllowingStateLoss lets the
    // commit go ahead even after state has been saved.
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_content, fragment, fragmentTag).commitAllowingStateLoss();
  }

}
