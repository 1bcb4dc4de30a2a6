/*
 * Holds a WxEntryActivity and finishes it on request, skipping an activity that is already
 * destroyed.
 */
package com.ss.android.account.sso;

import com.ss.android.account.activity.WxEntryActivity;

public final class ActivityHolder {
    public WxEntryActivity activity;

    public ActivityHolder(WxEntryActivity activity) {
        this.activity = activity;
    }

    public final void closeActivity() {
        if (!this.activity.isDestroyed()) {
            this.activity.finish();
        }
    }
}
