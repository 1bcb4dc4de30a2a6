/*
 * Shows a title, a message and two buttons in a dialog with no window title that the back key can
 * cancel but an outside touch cannot. Callers set title and content before the dialog is first
 * shown, because onCreate reads them only once. Each button forwards to clickListener with a
 * button code: the left button sends BUTTON_NEGATIVE and the right button sends BUTTON_POSITIVE.
 * Neither button dismisses the dialog, so the listener must do that.
 */
package com.ss.android.newmedia.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.newmedia.R;

public final class NotifyDialog extends Dialog {
    public String title;
    public String content;
    /**
     * The listener is read when a button is clicked rather than in onCreate, so it may be assigned
     * or replaced after show; while it is null, clicks do nothing.
     */
    public DialogInterface.OnClickListener clickListener;

    public NotifyDialog(Context context) {
        super(context);
    }

    @Override
    protected final  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView installs the layout, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.alert_notify_dialog);

        TextView title = (TextView)this.findViewById(R.id.title);
        title.setText(this.title);
        TextView content = (TextView) this.findViewById(R.id.content);
        content.setText(this.content);

        View leftButton = this.findViewById(R.id.btn_left);
        View rightButton = this.findViewById(R.id.btn_right);

        // The anonymous listeners use this captured reference to pass the dialog itself as the
        // first argument of onClick.
        final NotifyDialog dialog = this;
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (dialog.clickListener != null) {
                    dialog.clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (dialog.clickListener != null) {
                    dialog.clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }
}
