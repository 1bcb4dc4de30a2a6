/*
 * Wraps the system ConnectivityManager to answer whether the device is on Wi-Fi, and exposes a
 * networkChanges subject for listeners.
 */
package com.ss.android.bling.beans;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.subjects.PublishSubject;

import solid.bean.BaseBean;

public final class NetworkMonitor extends BaseBean {

  public PublishSubject<Void> networkChanges;

  private final ConnectivityManager connectivityManager;

  public NetworkMonitor(Context context) {
    networkChanges = PublishSubject.create();
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public final boolean isWifiConnected() {
    NetworkInfo extra = connectivityManager.getActiveNetworkInfo();

    // False when there is no active network; otherwise the active network must be connected,
    // available and of Wi-Fi type.
    return extra != null
        && extra.isConnected()
        && extra.isAvailable()
        && extra.getType() == ConnectivityManager.TYPE_WIFI;
  }
}
