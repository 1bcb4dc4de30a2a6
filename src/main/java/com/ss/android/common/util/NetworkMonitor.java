/*
 * Caches the device's network type and refreshes it from connectivity-change broadcasts received
 * on the given context. The constructor registers the receiver at once. The registered flag makes
 * repeated register or unregister calls no-ops, apart from the type re-read. isWifi and
 * isConnected only read the cached networkType, which starts as MOBILE until the first read.
 */
package com.ss.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bytedance.common.utility.NetworkUtils;

public final class NetworkMonitor {
    public final Context context;
    public BroadcastReceiver receiver;
    public boolean registered = false;
    public NetworkUtils.NetworkType networkType = NetworkUtils.NetworkType.MOBILE;

    public NetworkMonitor(Context context) {
        this.context = context;
        register();
    }

    public final void unregister() {
        if (this.registered) {
            this.registered = false;
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    public final void register() {
        if (!this.registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.receiver = new BroadcastReceiver() {
                @Override // android.content.BroadcastReceiver
                public final void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        try {
                            // If reading the type fails, the exception is swallowed and the
                            // previous networkType stays in place.
                            NetworkMonitor.this.networkType = NetworkUtils.getNetworkType(NetworkMonitor.this.context);
                        } catch (Exception e) {
                            new StringBuilder("receive connectivity exception: ").append(e);
                        }
                    }
                }
            };
            // The flag is set before registration is attempted, and a failure from
            // registerReceiver is swallowed.
            this.registered = true;
            try {
                this.context.registerReceiver(this.receiver, intentFilter);
            } catch (Throwable unused) {
            }
        }
        // Runs on every register call, even when already registered, so calling register again
        // forces a fresh read.
        this.networkType = NetworkUtils.getNetworkType(this.context);
    }

    public final boolean isWifi() {
        return NetworkUtils.NetworkType.WIFI == this.networkType;
    }

    public final boolean isConnected() {
        return NetworkUtils.NetworkType.NONE != this.networkType;
    }
}
