/*
 * Shows a styled dialog with an image, a title, a body text and one action button, and logs an
 * event for each step: "pop" with statsKey plus "_show" when shown, "pop" with "_open" when the
 * button is tapped, and "auth" with "_cancel" when the close image is tapped. Callers build it,
 * fill it through setContent and setButton, then call show. Both taps close the dialog via
 * dismissIfSafe.
 */
package com.ss.android.article.base.feature.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;

/**
 * 权限申请弹框
 */
public final class PermissionAlertDialog extends Dialog {

    /**
     * 统计需要用的前缀
     */
    String statsKey;
    Context context;

    private ImageView cancelImage;
    private TextView contentTitle;
    private TextView contentText;
    private ImageView contentImage;
    private Button bottomButton;

    public PermissionAlertDialog(Context context, String statsKey) {
        super(context, R.style.PermissionCustomDialog);
        setContentView(R.layout.permission_alert_dialog);
        cancelImage = (ImageView) findViewById(R.id.cancle_image);
        contentTitle = (TextView) findViewById(R.id.content_title);
        contentText = (TextView) findViewById(R.id.content_text);
        contentImage = (ImageView) findViewById(R.id.content_image);
        bottomButton = (Button) findViewById(R.id.bottom_button);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.onEvent(PermissionAlertDialog.this.context, "auth", PermissionAlertDialog.this.statsKey + "_cancel");
                dismissIfSafe();
            }
        });
        // The cancel listener reads context and statsKey at click time, so assigning them after it
        // is registered still gives it the values.
        setCanceledOnTouchOutside(true);
        this.context = context;
        this.statsKey = statsKey;
    }

    /**
     * Dismisses only when the context is an Activity that is not finishing and the dialog is
     * showing; with any other kind of context this never dismisses.
     */
    void dismissIfSafe() {
        if (context instanceof Activity && !((Activity) context).isFinishing() && isShowing()) {
            dismiss();
        }
    }

    /**
     * The given listener runs after the "_open" event and before the dismiss; a null listener
     * throws when the button is tapped.
     */
    public void setButton(int strId, final View.OnClickListener listener) {
        bottomButton.setText(strId);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.onEvent(context, "pop", statsKey + "_open");
                listener.onClick(view);
                dismissIfSafe();
            }
        });
    }

    /**
     * The first argument is an image resource for contentImage, the other two are string ids for
     * the title and body.
     */
    public void setContent(int strId, int strId1, int strId2) {
        contentImage.setImageResource(strId);
        contentTitle.setText(strId1);
        contentText.setText(strId2);
    }

    @Override
    public void show() {
        super.show();
        EventLogger.onEvent(context, "pop", statsKey + "_show");
    }
}
