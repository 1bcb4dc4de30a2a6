/*
 * Binds the dialog_tip layout's image, title, text and single button to public fields. The button
 * forwards to the View.OnClickListener in listener, which is read at click time so it can be set
 * after construction. SubscriberListener answers a press with one true and then completion.
 */
package com.ss.android.bling.ui.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.bling.R;

import rx.Subscriber;

/**
 * A notice with a picture, a title, a text and one button, which the user must press.
 */
public class TipDialog extends Dialog {
    public ImageView ivImage;
    public TextView tvTitle;
    public TextView tvDescription1;
    public TextView btnPositive;
    public View.OnClickListener listener;

    public TipDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_tip);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDescription1 = (TextView) findViewById(R.id.tv_description1);
        btnPositive = (TextView) findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing, not even closing the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Tells the subscriber that the button was pressed (true), then closes the dialog.
     */
    public static final class SubscriberListener implements View.OnClickListener {
        private final Dialog dialog;
        private final Subscriber subscriber;

        public SubscriberListener(Dialog dialog, Subscriber subscriber) {
            this.dialog = dialog;
            this.subscriber = subscriber;
        }

        @Override
        public void onClick(View v) {
            // The clicked view is not checked, so any click given to this listener emits true. No
            // cancel listener is set, so a cancel sends the subscriber nothing.
            dialog.dismiss();
            subscriber.onNext(Boolean.TRUE);
            subscriber.onCompleted();
        }
    }
}
