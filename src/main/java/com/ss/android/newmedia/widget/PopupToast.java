/*
 * Shows a short icon-and-text message in a non-focusable, untouchable dialog and hides it with a
 * delayed task on a Handler. showToast fills the views, dismisses any current display, shows the
 * dialog with the requested gravity and schedules hideTask after displayTime milliseconds. cancel
 * is one-way: after it, showToast returns at once and dismiss does nothing.
 */
package com.ss.android.newmedia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.R;

/**
 * 自定义不受限制的Toast
 */
@Deprecated
public final class PopupToast
{
    private Dialog        dialog;
    private View          view;
    private TextView      textView;
    private ImageView     iconView;
    /**
     * Bound to the constructing thread, which needs a Looper; hideTask runs on that thread.
     */
    private Handler       handler     = new Handler();
    private boolean       cancelled   = false;

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PopupToast(Context context)
    {
        LayoutInflater inflate = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.popuptoast_dialog);
        // Failures while inflating or configuring the dialog are swallowed, and the views may then
        // be null.
        try {
            view = inflate.inflate(R.layout.popup_toast, null);
            iconView = (ImageView) view.findViewById(R.id.icon);
            textView = (TextView) view.findViewById(R.id.text);
            dialog.setContentView(view);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//不获得焦点
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);//可以触摸点击
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);// 不支持点击事件
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        } catch (Throwable e) {
        }
    }

    public final void show(int iconRes, int textRes) {
        showToast(iconRes, textRes, null, 1500, Gravity.CENTER);
    }

    public final void showText(String text) {
        showToast(0, 0, text, 1500, Gravity.CENTER);
    }

    public final void showToast(final int iconRes, final int textRes, final String text, final int displayTime, final int gravity) {
        // A display time of 0 or less shows nothing, as does any call after cancel.
        if (cancelled || displayTime <= 0) {
            return;
        }
        boolean show = false;
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
            show = true;
        } else {
            iconView.setVisibility(View.GONE);
        }
        // A text resource wins over the string; with neither, the text view keeps its previous
        // text, and the dialog appears only if an icon was set.
        if (textRes > 0) {
            textView.setText(textRes);
            show = true;
        } else if (!AppHelpers.isEmpty(text)) {
            textView.setText(text);
            show = true;
        }
        if (show) {
            // The pending hide is removed first, so an earlier timer cannot close the new toast; a
            // 2000 ms toast replaced after 500 ms still lasts the full new displayTime.
            handler.removeCallbacks(hideTask);
            dismiss();
            try {
                dialog.getWindow().setGravity(gravity);
                dialog.show();
                handler.postDelayed(hideTask, displayTime);
            }
            catch(Exception e) {
            }
        }
    }

    public final void cancel() {
        if (cancelled)
            return;
        handler.removeCallbacks(hideTask);
        dismiss();
        // Set after dismiss, because dismiss does nothing once cancelled is true.
        cancelled = true;
    }

    public final void dismiss() {
        if (!cancelled) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

}
