/*
 * Answers a WebView geolocation prompt from an alert dialog button: the negative button (-2)
 * denies the origin without retaining the choice, the positive button (-1) allows it and retains
 * it, and each then dismisses the dialog; other buttons do nothing.
 */
package com.ss.android.newmedia.jsbridge;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

final class GeoPermissionClickListener implements DialogInterface.OnClickListener {
    private GeolocationPermissions.Callback callback;
    private String origin;

    GeoPermissionClickListener(GeolocationPermissions.Callback callback, String origin) {
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(which == -2) {
            this.callback.invoke(this.origin, false, false);
            dialog.dismiss();
        } else if(which == -1) {
            this.callback.invoke(this.origin, true, true);
            dialog.dismiss();
        }

    }
}
