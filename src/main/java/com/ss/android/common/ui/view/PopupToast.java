/*
 * Shows a text view, with an optional icon, as a toast-type window added straight through
 * WindowManager, and removes it after a set time. create inflates and fills the view and converts
 * the duration; show and cancel post to a handler bound to the main looper, where message 1 adds
 * the window and message 0 removes it. The layout parameters are built on the first show and then
 * kept, so a gravity set later is ignored. The window manager is fetched on each show and reused
 * by cancel.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public final class PopupToast {

    Context context;
    View view;

    long durationMs;

    /**
     * 0 means the default placement, bottom-centred and raised 80 dp; any other value is used as
     * the window gravity as it stands.
     */
    public int gravity = 0;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;

    /**
     * Runs on the main looper, so show and cancel may be called from any thread while the window
     * changes happen on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Removing only when the view has a parent keeps a timed hide that follows cancel,
                // or a second hide, from removing a window that is not attached.
                if (view != null) {
                    if (view.getParent() != null) {
                        windowManager.removeView(view);
                    }
                }
            } else if (msg.what == 1) {
                if (layoutParams == null) {
                    layoutParams = new WindowManager.LayoutParams();
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.format = PixelFormat.TRANSLUCENT;
                    layoutParams.windowAnimations = android.R.style.Animation_Toast;
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    layoutParams.setTitle("Toast");

                    if (gravity == 0) {
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        layoutParams.y = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 80,
                                context.getResources().getDisplayMetrics());
                    } else {
                        layoutParams.gravity = gravity;
                    }
                }

                windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(view, layoutParams);
                // A zero or negative duration schedules no hide, so the toast stays until cancel
                // is called.
                if (durationMs > 0) {
                    handler.sendEmptyMessageDelayed(0, durationMs);
                }
            }
        }
    };

    private PopupToast(Context context) {
        this.context = context;
    }

    public static PopupToast create(Context ctx, CharSequence text, long duration) {

        PopupToast result = new PopupToast(ctx);

        View v = View.inflate(ctx, com.ss.android.common.R.layout.popup_toast, null);
        v.setBackgroundResource(com.ss.android.common.R.drawable.bg_slide_hint);
        v.findViewById(com.ss.android.common.R.id.icon).setVisibility(View.GONE);

        result.view = v;
        if (result.view == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) result.view.findViewById(com.ss.android.common.R.id.text);
        if (tv == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        tv.setText(text);

        // Toast.LENGTH_SHORT and Toast.LENGTH_LONG become 2000 and 3500 ms; any other value is
        // taken as milliseconds, so 5000 shows the toast for five seconds.
        if (duration == Toast.LENGTH_SHORT) {
            result.durationMs = 2000;
        } else if (duration == Toast.LENGTH_LONG) {
            result.durationMs = 1000 * 3 + 500;
        } else {
            result.durationMs = duration;
        }
        return result;
    }

    public final void show() {
        if (view == null) {
            throw new RuntimeException("setView must have been called");
        }

        handler.sendEmptyMessage(1);
    }

    public final void cancel() {
        // Dropping queued messages first stops a pending show or timed hide from running after the
        // cancel.
        handler.removeMessages(0);
        handler.removeMessages(1);

        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
        }
    }

    public final void setIcon(Drawable icon) {
        if (view == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        ImageView iconView = (ImageView) view.findViewById(com.ss.android.common.R.id.icon);
        if (iconView == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        iconView.setImageDrawable(icon);
        // A null drawable hides the icon slot again, matching the GONE state that create sets.
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

}
