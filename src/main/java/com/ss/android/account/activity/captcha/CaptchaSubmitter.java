/*
 * Shows a captcha in a dialog fragment. newInstance stores the image, message, mode and callback.
 * onCreateDialog builds a vertical layout of message, image and text field, fills it through show,
 * and its positive button passes the typed text to the callback. submit later puts a new captcha
 * and mode into the same dialog.
 */
package com.ss.android.account.activity.captcha;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.account.R;
import com.ss.android.account.customview.alert.CaptchaDialogController;

/**
 * The captcha dialog (tag "captcha"): shows the server's captcha image (base64) and its message,
 * and hands the text the user enters to the callback. submit shows a new captcha in it.
 */
public final class CaptchaSubmitter extends DialogFragment {
    public int mode;
    private String captcha;
    private String message;
    private CaptchaDialogController.CaptchaCallback callback;
    private ImageView imageView;
    private TextView messageView;

    public static CaptchaSubmitter newInstance(String captcha, String message, int mode,
                                               CaptchaDialogController.CaptchaCallback callback) {
        CaptchaSubmitter dialog = new CaptchaSubmitter();
        dialog.captcha = captcha;
        dialog.message = message;
        dialog.mode = mode;
        dialog.callback = callback;
        // Retained across configuration changes, so the stored captcha and callback survive an
        // activity restart.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog's teardown
        // during view destruction from dismissing the fragment itself.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(getActivity());
        imageView = new ImageView(getActivity());
        final EditText input = new EditText(getActivity());
        layout.addView(messageView);
        layout.addView(imageView);
        layout.addView(input);
        // Runs after the views exist; show fills only non-null views, so a call before this point
        // just stores the values.
        show(captcha, message);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(R.string.account_captcha_confirm, (d, which) -> {
                    if (callback != null) {
                        // The text is passed on exactly as typed, possibly empty.
                        callback.onCaptchaEntered(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.account_captcha_cancel, null)
                .create();
    }

    public void submit(String captcha, String message, int mode) {
        this.mode = mode;
        show(captcha, message);
    }

    private void show(String captcha, String message) {
        this.captcha = captcha;
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        // An empty captcha leaves the previous image in place. Invalid base64 makes decode throw,
        // and bytes that are not an image give a null bitmap, which clears the view.
        if (imageView != null && !TextUtils.isEmpty(captcha)) {
            byte[] bytes = Base64.decode(captcha, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            imageView.setImageBitmap(bitmap);
        }
    }
}
