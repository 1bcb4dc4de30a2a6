/*
 * Shows a preview of a new push message, optionally with an image, in a dialog without a window
 * title. Callers set content and imageUrl before the first show, because onCreate reads them once,
 * and attach a PushDialogInfo through setInfo. The close button dismisses the dialog and reports
 * "news_alert_close". Tapping the dialog box dismisses it, reports "news_alert_click" and starts
 * the stored intent.
 */
package com.ss.android.newmedia.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.message.PushStatsReporter;

/**
 * 普通类型弹框-新消息提示弹框
 */
public final class StrongNotifyDialog extends Dialog {
    /**
     * May stay null. The dialog then still dismisses on either tap but reports nothing and
     * launches nothing.
     */
    protected PushDialogInfo info;
    public String content;
    public String imageUrl;

    public StrongNotifyDialog(Context context) {
        super(context);
    }

    public final void setInfo(PushDialogInfo info2) {
        info = info2;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because a window feature cannot be requested after
        // the content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.alert_notify_strong_dialog);

        TextView contentTv = (TextView) this.findViewById(R.id.content);
        TextView titleTv = (TextView) this.findViewById(R.id.title);
        View dialogBox = this.findViewById(R.id.dialog_box);

        // Only a leading vector icon is applied to the title view here. Its text is never set in
        // this class.
        VectorDrawableCompat icon = VectorDrawableCompat.create(getContext().getResources(),
                R.drawable.ic_push_dialog_notice_feed_svg, null);
        titleTv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        contentTv.setText(this.content);

        AsyncImageView imageView = (AsyncImageView) findViewById(R.id.image);
        // A null or empty URL hides the image and uses the smaller top padding. Any other value
        // shows the image, starts loading that URL and switches to the padding meant for a layout
        // with an image.
        if (TextUtils.isEmpty(imageUrl)) {
            contentTv.setPadding(0, getContext().getResources().getDimensionPixelOffset(
                    R.dimen.notify_dialog_content_with_no_image_padding_top), 0, 0);
            imageView.setVisibility(View.GONE);
        } else {
            contentTv.setPadding(0, getContext().getResources().getDimensionPixelOffset(
                    R.dimen.notify_dialog_content_with_image_padding_top), 0, 0);
            imageView.setVisibility(View.VISIBLE);
            imageView.setUrl(imageUrl);
        }
        View leftButton = this.findViewById(R.id.btn_left);
        View rightButton = this.findViewById(R.id.btn_right);

        final StrongNotifyDialog alertDialog = this;
        // 关闭按钮
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The dialog is dismissed before reporting, so it closes even if the report call
                // throws. That call is not wrapped in a try block.
                alertDialog.dismiss();
                if (info != null) {
                    PushStatsReporter.reportEvent(info.context, "news_alert_close", info.pushMessage.id, 1l, false);
                }
            }
        });
        //新消息通知弹框本身
        dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                alertDialog.dismiss();
                if (info != null) {
                    // This local variable refers to the same object as the field that was just
                    // checked for null.
                    PushDialogInfo info = alertDialog.info;
                    // One try block covers both the report and startActivity. An exception from
                    // either call, such as no activity matching the intent, is printed and
                    // swallowed after the dialog is already gone.
                    try {
                        PushStatsReporter.reportEvent(info.context, "news_alert_click", info.pushMessage.id, 1l, false);
                        info.context.startActivity(info.intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
