/*
 * Dialog with save and cancel buttons for one image. It is built from either a URI string or an
 * ImageInfo, whose mUri becomes the URI. Save hands off to SavePictureClickListener, which runs
 * SavePictureTask on a new thread. Both read the package-visible imageSaver, imageInfo and
 * imageUri fields. onCreate centres the window at a fixed width on compact screens; on other
 * screens it spans the full width at the bottom with a slide animation.
 */
package com.ss.android.article.base.feature.detail.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.compat.DisplayCompat;
import com.ss.android.article.base.ui.SafeDialog;
import com.ss.android.detail.R;
import com.ss.android.image.ImageManager;
import com.ss.android.image.model.ImageInfo;

/**
 * save image dialog
 */
public final class ImageActionDialog extends SafeDialog {
    private Resources resources;
    private TextView saveButton;
    private TextView cancelButton;
    /**
     * Package-visible so SavePictureClickListener and SavePictureTask can reach the saver, info
     * and URI through the dialog.
     */
    ImageManager imageSaver;
    ImageInfo imageInfo;
    String imageUri;

    public ImageActionDialog(Activity activity, String imageUri) {
        super(activity);
        resources = activity.getResources();
        this.imageUri = imageUri;
        this.imageSaver = new ImageManager(activity);
    }

    public ImageActionDialog(Activity activity, ImageInfo imageInfo) {
        super(activity);
        resources = activity.getResources();

        this.imageInfo = imageInfo;
        this.imageSaver = new ImageManager(activity);
        // A null ImageInfo leaves imageUri null.
        if (this.imageInfo != null) {
            this.imageUri = imageInfo.mUri;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView below, or the window refuses the feature.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View view = LayoutInflater.from(activity).inflate(R.layout.save_picture_dialog, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        this.saveButton = (TextView) view.findViewById(R.id.save_pictur_btn_ok);
        this.saveButton.setOnClickListener(new SavePictureClickListener(this));
        this.cancelButton = (TextView) view.findViewById(R.id.save_pictur_btn_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismisses only while the activity is alive and the dialog is showing.
                if (isActivityAlive() && isShowing()) {
                    dismiss();
                }
            }
        });
        final int minWidth = resources.getDimensionPixelSize(R.dimen.share_dialog_width),
                minHeight = resources.getDimensionPixelSize(R.dimen.share_dialog_height);
        final Window thiswindow = getWindow();
        final Display display = thiswindow.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        DisplayCompat.getSize(display, screenSize);
        // The centred compact layout needs a screen larger than the dialog in both dimensions and
        // approval from isCompactScreen. Failing either test gives the bottom layout.
        boolean setCompact = screenSize.x > minWidth && screenSize.y > minHeight;
        setCompact = setCompact && ErrorCodeResolver.isCompactScreen(activity, screenSize.x, screenSize.y);
        if (setCompact) {
            thiswindow.setLayout(minWidth, LayoutParams.WRAP_CONTENT);
            thiswindow.setGravity(Gravity.CENTER);
        } else {
            thiswindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            thiswindow.setGravity(Gravity.BOTTOM);
        }
        // Reads back the applied gravity, so the slide animation is used only in the full-width
        // bottom case.
        int gravity = thiswindow.getAttributes().gravity;
        if (gravity == Gravity.BOTTOM) {
            thiswindow.setWindowAnimations(R.style.bottom_dialog_animation);
        }
    }
}
