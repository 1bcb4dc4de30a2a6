/*
 * Forwards a tap in the avatar dialog to the AvatarPicker it was built with, which then starts the
 * chosen activity; any index other than the two handled ones is ignored.
 */
package com.ss.android.account.avatar;

import android.content.DialogInterface;

/**
 * The avatar dialog's choice (the items of account_avatar_type): 0 takes a photo, 1 picks one
 * from the gallery.
 */
public final class AvatarTypeClickListener implements DialogInterface.OnClickListener {
    private final AvatarPicker picker;

    public AvatarTypeClickListener(AvatarPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            picker.takePhoto();
        } else if (which == 1) {
            picker.pickFromGallery();
        }
    }
}
