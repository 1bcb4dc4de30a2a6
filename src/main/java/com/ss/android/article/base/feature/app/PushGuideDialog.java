/*
 * Shows a guide dialog with a top image, title, body text, an image used as a close button and a
 * confirm text, logging "pop" with "_show" on show and "auth" with "_cancel" on close. Callers may
 * assign animationDrawable; show starts it and the overridden dismiss stops it, so any close that
 * goes through dismiss, including dismissIfSafe, halts a running animation. The confirm text has
 * no handler here; PushGuideClickListener supplies one that logs, calls back and dismisses.
 */
package com.ss.android.article.base.feature.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.event.EventLogger;

public final class PushGuideDialog extends Dialog implements View.OnTouchListener {
    /**
     * 统计需要用的前缀
     */
    String statsKey;
    public Context context;
    /**
     * Only an AnimationDrawable is started and stopped; any other Drawable is ignored by show and
     * dismiss.
     */
    public Drawable animationDrawable;//动图的drawable

    private FrameLayout rootLayout;
    public ImageView topImage;
    public TextView titleView;
    public TextView contentView;
    private ImageView cancelView;
    public TextView confirmView;

    public PushGuideDialog(Context context, String statsKey) {
        super(context, R.style.PermissionCustomDialog);
        setContentView(R.layout.dialog_push_guide);
        this.context = context;
        this.statsKey = statsKey;
        rootLayout = (FrameLayout) findViewById(R.id.root);
        topImage = (ImageView) findViewById(R.id.top_image);
        titleView = (TextView) findViewById(R.id.content_title);
        contentView = (TextView) findViewById(R.id.content_text);
        cancelView = (ImageView) findViewById(R.id.dialog_cancel);
        confirmView = (TextView) findViewById(R.id.dialog_confirm);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.onEvent(PushGuideDialog.this.context, "auth", PushGuideDialog.this.statsKey + "_cancel");
                dismissIfSafe();
            }
        });

        AppData.getInstance();
        // With AppData.isGuardPassed() true, both the top image and the close image are set to 0.5
        // alpha.
        boolean isNight = AppData.isGuardPassed();
        rootLayout.setBackgroundResource(R.drawable.background_permission_dialog_2);
        topImage.setAlpha(isNight ? 0.5f : 1f);
        cancelView.setAlpha(isNight ? 0.5f : 1f);

        titleView.setTextColor(this.context.getResources().getColor(R.color.ssxinzi1));
        contentView.setTextColor(this.context.getResources().getColor(R.color.ssxinzi3));
        confirmView.setTextColor(this.context.getResources().getColor(R.color.ssxinzi5));

        cancelView.setOnTouchListener(this);
        confirmView.setOnTouchListener(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Closes only for an Activity context that is not finishing while the dialog is showing; the
     * call reaches the overridden dismiss, which stops the animation.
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

        if (animationDrawable != null && animationDrawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) animationDrawable;
            // The isRunning check keeps a repeated show from restarting an animation already
            // playing.
            if (!anim.isRunning()) {
                anim.start();
            }
        }

        EventLogger.onEvent(context, "pop", statsKey + "_show");
    }

    @Override
    public void dismiss() {
        if (animationDrawable != null && animationDrawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) animationDrawable;
            // Stopping before super.dismiss leaves no animation running once the dialog is gone.
            if (anim.isRunning()) {
                anim.stop();
            }
        }
        super.dismiss();
    }

    /**
     * Dims the pressed view to 0.5 and restores 1.0 on release or cancel; returning false keeps
     * click handling active.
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
                break;
        }
        return false;
    }
}
