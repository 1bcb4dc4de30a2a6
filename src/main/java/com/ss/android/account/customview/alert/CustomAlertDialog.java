/*
 * Builds a title-less alert dialog from a fixed layout with a message, a close image and positive
 * and negative buttons, sized to nearly the full screen width. The constructor inflates and scales
 * the layout, widens the window, and wires the close image to dismiss. Builder collects text and
 * listeners in public fields, and build creates the dialog, sets its text and binds each button. A
 * button with no listener falls back to dismissing the dialog.
 */
package com.ss.android.account.customview.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.account.R;

import im.quar.autolayout.utils.AutoUtils;

public final class CustomAlertDialog extends Dialog {

    public Button positiveButton;
    public Button negativeButton;

    public TextView messageView;
    public ImageView closeImage;

    public CustomAlertDialog(Context context) {
        super(context, R.style.SSTheme_Dialog_Alert);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_alert_dialog);
        AutoUtils.auto(findViewById(R.id.content_view));
        // The window width is the screen width minus a scaled 48-unit margin. If scaleValue(48)
        // gave 72 on a 1080-pixel-wide screen, the dialog would be 1008 pixels wide.
        int margin = AutoUtils.scaleValue(48);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - margin;
        // Pushes the changed width to the window.
        onWindowAttributesChanged(lp);

        closeImage = (ImageView) findViewById(R.id.img_close);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        final CustomAlertDialog dialog = this;
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Holds the dialog's values; build makes the dialog from them (the title, else the message, is
     * its text).
     */
    public static final class Builder {
        public Context context;
        public CharSequence message;
        /**
         * In build, title wins over message. Both are public fields with no setter here.
         */
        public CharSequence title;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveListener(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomAlertDialog build() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.messageView.setText(title != null ? title : message);
            bind(dialog, dialog.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, dialog.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Null text keeps the button text from the layout. With a listener, the click goes to it
         * with the given which value, and the dialog stays open unless the listener closes it.
         * Without a listener, the click dismisses the dialog.
         */
        private static void bind(final CustomAlertDialog dialog, Button button, CharSequence text,
                                 final DialogInterface.OnClickListener listener, final int which) {
            if (text != null) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
