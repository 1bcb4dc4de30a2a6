/*
 * Uses the same intake as OutBlingActivity, but opens the editor with the source "outside"
 * instead.
 */
package com.ss.android.bling.called;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.utils.MediaInfo;

public class OutEditActivity extends OutBlingActivity {

    @Override
    protected final void onMediaReady(MediaInfo info) {
        AppHelpers.openEditor(this, info, "outside", null);
    }

}
