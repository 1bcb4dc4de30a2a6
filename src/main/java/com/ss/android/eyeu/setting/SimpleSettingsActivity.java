/*
 * Settings menu screen: onCreate sets the toolbar title and back navigation and logs that settings
 * were opened. Each of the three click handlers starts another screen and then logs its own event.
 */
package com.ss.android.eyeu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.common.event.EventTracker;
import com.ss.android.eyeu.slide.BaseActivity;

public class SimpleSettingsActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_simple_settings);
    ButterKnife.bind(this);

    String title = getString(R.string.settings);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_back);
    TextView barTitle = (TextView) findViewById(R.id.bar_title);
    // Title and back navigation are set only when both views exist in the layout; otherwise the
    // screen shows without them.
    if (toolbar != null && barTitle != null) {
      barTitle.setText(title);
      toolbar.setNavigationOnClickListener(new BackActivity.BackClickListener(this));
    }
    // Logged on every creation, including when the activity is recreated.
    EventTracker.onEvent("click_setting");
  }


  @OnClick(R.id.setting_share)
  void goShare() {
    Intent shareIntent = new Intent();
    // Sends the share text as text/plain through an implicit ACTION_SEND intent, so any app that
    // accepts text can handle it.
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_share));
    shareIntent.setType("text/plain");
    startActivity(shareIntent);
    // The event is logged after the share screen has been launched.
    EventTracker.onEvent("share_app");
  }

  @OnClick(R.id.setting_help_feedback)
  void goFeedback() {
    Intent intent = new Intent(this, SettingHelpActivity.class);
    startActivity(intent);
    EventTracker.onEvent("feedback");
  }

  @OnClick(R.id.setting_about)
  void goAbout() {
    Intent intent = new Intent(this, AboutActivity.class);
    startActivity(intent);
    EventTracker.onEvent("about_us");
  }
}
