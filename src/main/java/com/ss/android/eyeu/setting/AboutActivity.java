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

/**
 * About screen. Its fields are filled by ButterKnife.bind in onCreate.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, WeakHandler.MessageCallback {

  @BindView(R.id.hs)
  ImageView backBtn;

  @BindView(com.ss.android.mine.R.id.item_line1)
  TextView version;

  @BindView(com.ss.android.mine.R.id.item_line2)
  TextView update;

  @BindView(R.id.hx)
  TextView hideInfo;

  @BindView(com.ss.android.mine.R.id.tv_gender_hint)
  View hideClick;

  @BindView(R.id.hv)
  View urlText;

  @BindView(R.id.hy)
  View eventContent;

  @BindView(R.id.hz)
  EditText eventAddress;

  @BindView(R.id.i0)
  View eventOk;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.ss.android.eyeu.R.layout.activity_setting_about);
    // Binding must follow setContentView because the views come from that layout. The listener
    // calls below need the bound fields.
    ButterKnife.bind(this);
    new WeakHandler(this);
    eventOk.setOnClickListener(this);
    backBtn.setOnClickListener(this);
    update.setOnClickListener(this);
    hideClick.setOnClickListener(this);
    urlText.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view == null) {
      return;
    }
    view.getId();
  }

  @Override
  public void handleMsg(Message msg) {
    // Messages that arrive after the views are gone, or while the activity is inactive or
    // finishing, are dropped.
    if (!isViewValid()) {
      return;
    }
    if (!isActive() || isFinishing()) {
      return;
    }
  }
}
