/*
 * Binds the dialog_confirm layout's image, title, text and two buttons to public fields, and
 * routes both buttons through one forwarder to whatever View.OnClickListener sits in listener at
 * click time. SubscriberListener is such a listener: it turns the press, or a cancel, into one
 * Boolean on an rx Subscriber.
 */
package com.ss.android.bling.ui.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.bling.R;

import rx.Subscriber;

/**
 * A question with a picture, a title, a text and two buttons: yes and no.
 */
public class ConfirmDialog extends Dialog {
    public ImageView ivImage;
    public TextView tvTitle;
    public TextView tvDescription1;
    public TextView btnPositive;
    public TextView btnNegative;
    public View.OnClickListener listener;

    public ConfirmDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_confirm);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDescription1 = (TextView) findViewById(R.id.tv_description1);
        btnPositive = (TextView) findViewById(R.id.btn_positive);
        btnNegative = (TextView) findViewById(R.id.btn_negative);
        View.OnClickListener forward = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each click, so listener may be set after construction. With no listener
                // set, a press does nothing, not even closing the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        btnPositive.setOnClickListener(forward);
        btnNegative.setOnClickListener(forward);
    }

    /**
     * Tells the subscriber which button was pressed (true for yes; a dialog cancelled counts as
     * no), then closes the dialog.
     */
    public static final class SubscriberListener implements View.OnClickListener {
        private final Dialog dialog;
        private final Subscriber subscriber;

        public SubscriberListener(Dialog dialog, final Subscriber subscriber) {
            this.dialog = dialog;
            this.subscriber = subscriber;
            // This replaces any cancel listener the dialog already had.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    subscriber.onNext(Boolean.FALSE);
                    subscriber.onCompleted();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // dismiss does not fire the cancel listener, so a button press emits exactly one
            // value. Any id other than btn_positive counts as false.
            dialog.dismiss();
            subscriber.onNext(v.getId() == R.id.btn_positive);
            subscriber.onCompleted();
        }
    }
}
