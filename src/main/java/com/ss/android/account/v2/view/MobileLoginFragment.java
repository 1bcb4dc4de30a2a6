/*
 * Runs the phone-number and SMS-code login form as the view side of PhoneLoginPresenter, which it
 * creates and reaches through casts of the inherited presenter field. Text watchers on both inputs
 * recompute the confirm button's background and post StartInputEvent, so the hosting activity
 * knows whether closing needs confirmation. A tap on an input briefly turns off touch focus, shows
 * the keyboard and polls through a WeakHandler every 50 ms until the root content is laid out,
 * then focuses the field that was tapped. The presenter calls back into the LoginView methods to
 * show loading, field errors, the resend countdown, toasts and captcha dialogs. An arrow in the
 * third-party row reveals more icons and animates the row by how far it moved.
 */
package com.ss.android.account.v2.view;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.R;
import com.ss.android.account.bus.event.StartInputEvent;
import com.ss.android.account.customview.alert.CaptchaDialogController;
import com.ss.android.account.helper.ShareCallback;
import com.ss.android.account.helper.ViewAnimator;
import com.ss.android.account.mvp.MvpFragment;
import com.ss.android.account.mvp.LoginView;
import com.ss.android.account.mvp.Presenter;
import com.ss.android.account.v2.AccountLoginService;
import com.ss.android.account.v2.presenter.PhoneLoginPresenter;
import com.ss.android.messagebus.EventBus;
import com.ss.android.dialog.DialogFactory;

import im.quar.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public final class MobileLoginFragment extends MvpFragment implements WeakHandler.MessageCallback,
        LoginView {

    EditText mobileNumInput;
    EditText authCodeInput;
    TextView mobileNumError;
    TextView authCodeError;

    private TextView titleView;
    private TextView sendCodeView;
    private Button confirmButton;
    ImageView arrowImage;
    private RelativeLayout thirdPartyLoginLayout;
    /**
     * Created in initData and used by showCaptcha and dismissCaptcha.
     */
    private CaptchaDialogController captchaDialog;
    private ProgressDialog progressDialog;
    View mobileNumLayout;
    WeakHandler handler;
    private View rootContent;
    View thirdPartyLoginView;
    /**
     * Passed with iconsEnd to the row animation; the arrow handler makes each icon in iconsEnd
     * visible.
     */
    List<ImageView> iconsStart = new ArrayList<ImageView>();
    List<ImageView> iconsEnd = new ArrayList<ImageView>();
    /**
     * Tracks which background the confirm button has, so the drawable is swapped only when the
     * state changes. It starts false, so the first invalid check sets the disabled background.
     */
    private boolean buttonDisabled;
    /**
     * 0 means the mobile number field and 1 the code field; handleMsg focuses that field.
     */
    int focusTarget = 0;
    AnimatorSet arrowAnimator;

    @NonNull
    @Override
    public Presenter createPresenter(Context context) {
        // Other methods cast presenter to PhoneLoginPresenter (and to ShareCallback), so the
        // presenter made here must stay of that type.
        return new PhoneLoginPresenter(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_mobile_login_fragment;
    }

    @Override
    public void initViews(View view) {
        mobileNumLayout = view.findViewById(R.id.mobile_num_layout);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        sendCodeView = (TextView) view.findViewById(R.id.tv_send_auth_code);
        mobileNumInput = (EditText) view.findViewById(R.id.edt_mobile_num);
        authCodeInput = (EditText) view.findViewById(R.id.edt_auth_code);
        mobileNumError = (TextView) view.findViewById(R.id.tv_mobile_num_error);
        authCodeError = (TextView) view.findViewById(R.id.tv_auth_code_error);
        view.findViewById(R.id.tv_auto_register_tips);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        // The activity's content frame; handleMsg waits for it to be laid out before restoring
        // focus.
        rootContent = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        confirmButton.setText(
                ServiceProvider.getService(AccountLoginService.class).getConfig().getSessionId()
        );
    }

    @Override
    public void initData() {
        // Messages sent through this handler come back to handleMsg.
        handler = new WeakHandler(this);
        getArguments().getString("extra_source");
        captchaDialog = new CaptchaDialogController(getActivity());
    }

    @Override
    public void bindViews(View view) {
        thirdPartyLoginLayout = (RelativeLayout) view.findViewById(R.id.third_party_login_layout);
        // The presenter is passed as the ShareCallback for the third-party login icons.
        thirdPartyLoginView = AppHelpers
                .addThirdPartyLoginRow(getActivity(), thirdPartyLoginLayout, iconsStart, (ShareCallback) presenter);
        // The title text is looked up in the presenter's config by the title type passed in the
        // fragment arguments.
        titleView.setText(((PhoneLoginPresenter) presenter).config
                .getValue(getArguments().getString("extra_title_type")));
        // Can be null if the row has no arrow, which is why setListeners checks it before adding a
        // listener.
        arrowImage = (ImageView) thirdPartyLoginLayout.findViewById(R.id.img_arrow);
        // Sets the button state for any text already in the fields and tells the activity about it
        // at once.
        updateConfirmButton(mobileNumInput.getText(), authCodeInput.getText());
    }

    @Override
    public void setListeners() {
        mobileNumInput.setOnTouchListener(touchListener);
        authCodeInput.setOnTouchListener(touchListener);

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhoneLoginPresenter) presenter)
                        .sendCode(mobileNumInput.getText().toString().trim());
                trackEvent("mobile_login_send_auth");
            }
        });

        mobileNumInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets the error look only while the error is showing; after the new background
                // is set, the right padding is set again, since setting a background can change a
                // view's padding.
                if (mobileNumError.getVisibility() == View.VISIBLE) {
                    mobileNumError.setVisibility(View.GONE);
                    mobileNumLayout.setBackgroundResource(R.drawable.account_round_input_bg);
                    final int rightPadding = AutoUtils.scaleValue(getResources()
                            .getDimensionPixelSize(R.dimen.account_password_padding));
                    mobileNumLayout.setPadding(mobileNumLayout.getPaddingLeft(),
                            mobileNumLayout.getPaddingTop(), rightPadding,
                            mobileNumLayout.getPaddingBottom());
                }
                // Uses the changed number together with the current code, so the button state
                // matches both fields.
                updateConfirmButton(s, authCodeInput.getText());
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }

        });

        authCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (authCodeError.getVisibility() == View.VISIBLE) {
                    authCodeError.setVisibility(View.GONE);
                    authCodeInput.setBackgroundResource(R.drawable.account_round_input_bg);
                }
                updateConfirmButton(mobileNumInput.getText(), s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged, then login is called with both trimmed values;
                // buttonDisabled changes only the background, so this runs for any input.
                trackEvent("mobile_login_click_confirm");
                ((PhoneLoginPresenter) presenter)
                        .login(mobileNumInput.getText().toString().trim(),
                                authCodeInput.getText().toString().trim());
                AppHelpers.hideSoftKeyboard(getActivity());
            }
        });

        if (arrowImage != null) {
            arrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Rect start = new Rect();
                    // Takes the row's left edge before the icons change; the layout listener below
                    // takes it again after the relayout.
                    thirdPartyLoginView.getGlobalVisibleRect(start);
                    final int startLeft = start.left;
                    // Arrow Animation
                    thirdPartyLoginView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                                ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                                    @Override
                                                                                                    public void onGlobalLayout() {
                                                                                                        // The listener removes itself on its first call so
                                                                                                        // the animation starts once; the removal method was
                                                                                                        // renamed in Jelly Bean.
                                                                                                        if (Build
                                                                                                                .VERSION.SDK_INT >= Build.VERSION_CODES
                                                                                                                .JELLY_BEAN) {
                                                                                                            thirdPartyLoginView
                                                                                                                    .getViewTreeObserver()
                                                                                                                    .removeOnGlobalLayoutListener(this);
                                                                                                        } else {
                                                                                                            thirdPartyLoginView
                                                                                                                    .getViewTreeObserver()
                                                                                                                    .removeGlobalOnLayoutListener(this);
                                                                                                        }
                                                                                                        final Rect end = new Rect();
                                                                                                        thirdPartyLoginView
                                                                                                                .getGlobalVisibleRect(end);
                                                                                                        final int endLeft = end.left;
                                                                                                        // The offset is the new left minus the old. Example:
                                                                                                        // start.left 120, end.left 60 gives -60, so the
                                                                                                        // icons animate 60 px to the left.
                                                                                                        arrowAnimator = AppHelpers
                                                                                                                .loginRowAnimation(endLeft - startLeft, iconsStart, iconsEnd);

                                                                                                        arrowAnimator.start();

                                                                                                    }
                                                                                                });
                    // Hiding the arrow and showing the extra icons causes the relayout that
                    // triggers the listener registered above.
                    arrowImage.setVisibility(View.GONE);

                    for (ImageView icon : iconsEnd) {
                        icon.setVisibility(View.VISIBLE);

                    }

                }
            });
        }
    }

    /**
     * hasInput is true when either field has text, e.g. an empty number and code "12". The button
     * counts as valid only when both the number and the code pass their checks, and each state
     * change swaps the background once.
     */
    final void updateConfirmButton(CharSequence mobileNum, CharSequence authCode) {
        final boolean hasInput =
                !TextUtils.isEmpty(mobileNum) || !TextUtils.isEmpty(authCode);
        EventBus.post(new StartInputEvent(hasInput));
        if (AppHelpers.isMobileNum(mobileNum)
                && AppHelpers.isAuthCode(authCode)) {
            if (buttonDisabled) {
                buttonDisabled = false;
                confirmButton.setBackgroundResource(R.drawable.account_btn_red_selector);
            }
        } else {
            if (!buttonDisabled) {
                buttonDisabled = true;
                confirmButton.setBackgroundResource(R.drawable.account_btn_disable_bg);
            }
        }
    }

    /**
     * On touch down it records which field was touched, shows the keyboard and turns off touch
     * focus on both fields so the tap does not focus at once. Message 1000, sent 50 ms later,
     * turns focus back on. Returning false leaves the touch for the EditText.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.edt_mobile_num) {
                    focusTarget = 0;
                } else if (v.getId() == R.id.edt_auth_code) {
                    focusTarget = 1;
                }
                AppHelpers.showSoftKeyboard(getActivity());
                handler.sendEmptyMessageDelayed(1000, 50);
                mobileNumInput.setFocusableInTouchMode(false);
                authCodeInput.setFocusableInTouchMode(false);
            }

            return false;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running icon animation so it does not keep going after the views are gone.
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.cancel();
        }
    }

    @Override
    public void showLoading() {

        // The dialog is created once and reused. Any dismissal, including the one from
        // hideLoading, clears the presenter's callback.
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(getActivity());
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((PhoneLoginPresenter) presenter).clearCallback();
                }
            });
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void goBack() {
        // Only the error background, visibility and shake are set here; the error text comes from
        // the layout.
        mobileNumLayout.setBackgroundResource(R.drawable.account_round_input_error_bg);
        mobileNumError.setVisibility(View.VISIBLE);
        ViewAnimator.shake(mobileNumError).start();
    }

    @Override
    public void showPhoneHint(String message) {
        // Unlike the number error, this error shows the message from the presenter.
        authCodeInput.setBackgroundResource(R.drawable.account_round_input_error_bg);
        authCodeError.setText(message);
        authCodeError.setVisibility(View.VISIBLE);
        ViewAnimator.shake(authCodeError).start();
    }

    @Override
    public void showError(String message) {
        DimensUtils.showIconToast(getActivity(), R.drawable.close_popup_textpage, message);
    }

    @Override
    public void showToast(int msg) {
        // 0 ends the countdown, so sending is enabled again with the resend label. Any other
        // value, e.g. 45, disables sending and formats resend_info_time with 45.
        if (msg == 0) {
            if (!sendCodeView.isEnabled()) {
                sendCodeView.setEnabled(true);
            }
            sendCodeView.setText(getString(R.string.resend_info));
        } else {
            if (sendCodeView.isEnabled()) {
                sendCodeView.setEnabled(false);
            }
            sendCodeView.setText(getString(R.string.resend_info_time, msg));
        }
    }

    @Override
    public void showHint(String hint) {
        // setText runs the number watcher, which updates the background and posts StartInputEvent;
        // the cursor is then moved to the end. The button is enabled only when the text passes the
        // mobile number check.
        mobileNumInput.setText(hint);
        mobileNumInput.setSelection(hint.length());
        if (AppHelpers.isMobileNum(hint)) {
            confirmButton.setEnabled(true);
        }
    }

    final void trackEvent(String label) {
        ((PhoneLoginPresenter) presenter).openLink(label);
    }

    @Override
    public void showCaptcha(final String captcha, String captchaTicket, int captchaFrom,
                            final CaptchaDialogController.CaptchaCallback callback) {
        // The captcha text, ticket, source code and callback are passed to the dialog controller
        // unchanged.
        captchaDialog.showCaptcha(captcha, captchaTicket, captchaFrom, callback);
    }

    @Override
    public void dismissCaptcha() {
        captchaDialog.dismiss();
    }

    @Override
    public final void handleMsg(Message msg) {
        Activity activity = getActivity();
        // Messages arriving after the activity is gone or finishing are dropped, which also ends
        // the polling.
        if (activity != null && !activity.isFinishing()) {
            switch (msg.what) {
                case 1000:
                    // Polls until the content view is ready, then restores focus to the touched input.
                    if (AppHelpers.isLaidOut(rootContent)) {
                        mobileNumInput.setFocusableInTouchMode(true);
                        authCodeInput.setFocusableInTouchMode(true);
                        if (focusTarget == 0) {
                            mobileNumInput.requestFocus();
                        } else if (focusTarget == 1) {
                            authCodeInput.requestFocus();
                        }
                        // Removes any other pending 1000 message, e.g. one from a second quick
                        // tap, so focus is not restored twice.
                        handler.removeMessages(1000);
                    } else {
                        handler.sendEmptyMessageDelayed(1000, 50);
                    }
                    break;
            }
        }
    }

}
