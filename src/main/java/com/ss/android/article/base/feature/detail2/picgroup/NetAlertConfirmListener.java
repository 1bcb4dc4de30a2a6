/*
 * Dialog button handler that sets the fragment's allowMobilePlay setting to true whichever button
 * was pressed; dialog and button index are ignored.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.content.DialogInterface;

final class NetAlertConfirmListener implements DialogInterface.OnClickListener {
    
    private PictureDetailFragment fragment;
    
    NetAlertConfirmListener(PictureDetailFragment pictureDetailFragment) {
        fragment = pictureDetailFragment;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        fragment.appSettings.allowMobilePlay = true;
    }
}
