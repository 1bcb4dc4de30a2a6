package com.ss.android.common.location;

/**
 * Told when the dialog about the located city goes away.
 */
public interface LocationCallback {
    void dismiss();
}
