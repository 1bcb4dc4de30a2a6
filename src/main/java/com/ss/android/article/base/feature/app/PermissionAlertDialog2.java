/*
 * Shows a two-button dialog with a top image, title and body text, logging "pop" with statsKey
 * plus "_show" on show and "auth" with "_cancel" when the cancel text is tapped, after which it
 * closes via dismissIfSafe. The confirm text gets no click handler here;
 * PermissionDialogClickListener supplies the matching open-event, callback and dismiss sequence
 * and reads this dialog's package-visible context and statsKey. The dialog also acts as its own
 * touch listener to dim both buttons while pressed.
 */
package com.ss.android.article.base.feature.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.event.EventLogger;

/**
 * 权限申请弹框
 */

public final class PermissionAlertDialog2 extends Dialog implements View.OnTouchListener {

    /**
     * 统计需要用的前缀
     */
    String statsKey;
    Context context;

    private FrameLayout rootLayout;
    public ImageView topImage;
    public TextView titleView;
    public TextView contentView;
    private TextView cancelView;
    public TextView confirmView;

    public PermissionAlertDialog2(Context context, String statsKey) {
        super(context, R.style.PermissionCustomDialog);
        setContentView(R.layout.permission_alert_dialog_2);

        this.context = context;
        this.statsKey = statsKey;

        rootLayout = (FrameLayout) findViewById(R.id.root);
        topImage = (ImageView) findViewById(R.id.top_image);
        titleView = (TextView) findViewById(R.id.content_title);
        contentView = (TextView) findViewById(R.id.content_text);
        cancelView = (TextView) findViewById(R.id.dialog_cancel);
        confirmView = (TextView) findViewById(R.id.dialog_confirm);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.onEvent(PermissionAlertDialog2.this.context, "auth", PermissionAlertDialog2.this.statsKey + "_cancel");
                dismissIfSafe();
            }
        });

        AppData.getInstance();
        // When AppData.isGuardPassed() returns true the top image is drawn at half alpha (0.5),
        // otherwise fully opaque.
        boolean isNight = AppData.isGuardPassed();
        rootLayout.setBackgroundResource(R.drawable.background_permission_dialog_2);
        topImage.setAlpha(isNight ? 0.5f : 1f);

        // Text colors are resolved through AppHelpers.getColor with this dialog's context.
        titleView.setTextColor(AppHelpers.getColor(this.context, R.color.ssxinzi1));
        contentView.setTextColor(AppHelpers.getColor(this.context, R.color.ssxinzi3));
        cancelView.setTextColor(AppHelpers.getColor(this.context, R.color.ssxinzi2));
        confirmView.setTextColor(AppHelpers.getColor(this.context, R.color.ssxinzi5));

        cancelView.setOnTouchListener(this);
        confirmView.setOnTouchListener(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Closes only when the context is an Activity that is not finishing and the dialog is showing.
     */
    void dismissIfSafe() {
        if (context instanceof Activity
                && !((Activity) context).isFinishing()
                && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        EventLogger.onEvent(context, "pop", statsKey + "_show");
    }

    /**
     * Dims a pressed view to 0.5 alpha and restores 1.0 on release or cancel; other actions such
     * as moves leave it unchanged. Returning false lets the view's click handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
            default:
        }
        return false;
    }
}
