/*
 * Keeps a copy of the feedback text from a TextWatcher and toggles the submit button from it.
 * setSubmitEnabled changes the button's state and colour only when the requested state differs
 * from the current one. onClick dispatches on the view id: back closes the screen. Submit starts
 * an upload for every child of the image group whose tag is a String path, then enqueues the
 * feedback request with the cached text and the e-mail without waiting for the uploads.
 */
package com.ss.android.eyeu.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.camera.R;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.eyeu.slide.BaseActivity;
import com.ss.android.eyeu.upload.UploadCallback;
import com.ss.android.eyeu.upload.UploadHelper;
import com.ss.baselibrary.retrofitMode.api.SettingApi;

import java.io.File;
import java.util.ArrayList;

/**
 * Feedback screen. Submit stays disabled until the feedback text is non-empty, and submitting
 * uploads each attached image and sends the feedback.
 */
public class SettingHelpActivity extends BaseActivity implements View.OnClickListener {
  
  @BindView(R.id.back_btn)
  ImageView backBtn;

  @BindView(R.id.setting_help_email)
  EditText emailEdt;

  @BindView(R.id.setting_help_feedback)
  EditText feedBackEdt;

  @BindView(R.id.setting_help_add)
  View addView;

  @BindView(R.id.setting_help_group)
  LinearLayout addGroupView;

  @BindView(com.ss.android.mine.R.id.setting_help_submit)
  TextView submitView;

  /**
   * Latest feedback text; null until the text first changes.
   */
  String inputText = null;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.ss.android.eyeu.R.layout.activity_setting_help);
    ButterKnife.bind(this);
    // Because setSubmitEnabled skips unchanged states, a button already disabled by the layout
    // keeps the layout's colour here.
    setSubmitEnabled(false);
    DimensUtils.dipToPx(this, 80.0f);
    DimensUtils.dipToPx(this, 10.0f);
    AppHelpers.screenWidth();
    backBtn.setOnClickListener(this);
    submitView.setOnClickListener(this);
    addView.setOnClickListener(this);
    feedBackEdt.addTextChangedListener(new TextWatcher() {
      @Override
      public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A null sequence leaves the previously cached text in place.
        if (charSequence != null) {
          inputText = charSequence.toString();
        }
        // isEmpty is true for null and "", so typing "a" enables submit and deleting back to ""
        // disables it again.
        setSubmitEnabled(!TextUtils.isEmpty(inputText));
      }

      @Override
      public final void afterTextChanged(Editable editable) {
      }
    });
  }

  final void setSubmitEnabled(boolean enable) {
    // Skips the colour lookup and redraw when the state is already the requested one.
    if (submitView.isEnabled() != enable) {
      submitView.setEnabled(enable);
      // The colour follows the state: ssxinzi15 when enabled, ssxinzi7 when disabled.
      submitView.setTextColor(getResources().getColor(enable ? com.ss.android.eyeu.R.color.ssxinzi15 : com.ss.android.eyeu.R.color.ssxinzi7));
    }
  }

  @Override
  public void onClick(View v) {
    if (v == null) {
      return;
    }
    final int id = v.getId();
    if (id == com.ss.android.eyeu.R.id.back_btn) {
      this.onBackPressed();
    } else if (id == com.ss.android.eyeu.R.id.setting_help_submit) {
      // This list is passed to the feedback request, which is enqueued right after the uploads
      // start.
      final ArrayList<String> imageList = new ArrayList<>();
      if (addGroupView != null && addGroupView.getChildCount() > 0) {
        for (int childCount = addGroupView.getChildCount(), i = 0; i < childCount; ++i) {
          final View childAt = addGroupView.getChildAt(i);
          // Only children tagged with a String are uploaded; the tag is used as a local file path.
          if (childAt != null && childAt.getTag() instanceof String) {
            final String tag = (String) childAt.getTag();
            // Each upload is started at once and runs on its own; the callback ignores its result.
            UploadHelper.uploadImage(new File(tag), 0, new
                    UploadCallback.NoOpCallback() {
                      @Override
                      public void onResult(String result) {
                      }
                    }).start();
          }
        }
      }
      // The feedback text, the e-mail and the pictures' links, sent in the background; the answer is not read.
      RetrofitUtils.createService(UrlUtils.buildApiUrl(""), SettingApi.class).feedBack(inputText,
              emailEdt.getText().toString(), imageList).enqueue(new Callback<Object>() {
        @Override
        public void onResponse(SsResponse<Object> response) {
        }

        @Override
        public void onFailure(Throwable t) {
        }
      });
    }
  }
}
