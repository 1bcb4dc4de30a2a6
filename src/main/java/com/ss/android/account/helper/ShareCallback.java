/*
 * Receives the share channel name chosen by a click.
 */
package com.ss.android.account.helper;

public interface ShareCallback {
    void onShareSelected(String platform);
}
