/*
 * About screen that inflates its layout, lets Butter Knife fill nine view fields, and registers
 * itself as the click listener for five of them. Taps on those five views all arrive in onClick,
 * which reads the tapped view's id. It also implements the WeakHandler message callback, whose
 * handleMsg returns early when the view is no longer valid or the activity is inactive or
 * finishing.
 */
package com.ss.android.eyeu.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.camera.R;
import com.ss.android.eyeu.slide.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener, WeakHandler.MessageCallback {

  @BindView(com.ss.android.eyeu.R.id.back_btn)
  ImageView backBtn;

  @BindView(com.ss.android.eyeu.R.id.about_version)
  TextView version;

  @BindView(com.ss.android.eyeu.R.id.about_update)
  TextView update;

  @BindView(com.ss.android.eyeu.R.id.hide_info)
  TextView hideInfo;

  @BindView(com.ss.android.eyeu.R.id.hide_click)
  View hideClick;

  @BindView(com.ss.android.eyeu.R.id.about_url_text)
  View urlText;

  @BindView(com.ss.android.eyeu.R.id.event_content)
  View eventContent;

  @BindView(com.ss.android.eyeu.R.id.event_address)
  EditText eventAddress;

  @BindView(com.ss.android.eyeu.R.id.event_ok)
  View eventOk;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.ss.android.eyeu.R.layout.activity_setting_about);
    // Binding must follow setContentView so the annotated views exist in the inflated layout.
    ButterKnife.bind(this);
    new WeakHandler(this);
    // One shared listener serves every view, so onClick has to tell them apart by id.
    eventOk.setOnClickListener(this);
    backBtn.setOnClickListener(this);
    update.setOnClickListener(this);
    hideClick.setOnClickListener(this);
    urlText.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    // A null view is ignored before its id is read.
    if (view == null) {
      return;
    }
    view.getId();
  }

  @Override
  public void handleMsg(Message msg) {
    // The checks run in order: invalid view first, then an inactive or finishing activity.
    if (!isViewValid()) {
      return;
    }
    if (!isActive() || isFinishing()) {
      return;
    }
  }
}
