/*
 * PlayerManager implements it and gives it to the service through setNotifier; each notification
 * names its engine by handle so it can be routed.
 */
package com.ss.ttm.player;

import android.os.RemoteException;

/** The client side's receiver of the player service's notifications. */
public interface RemoteNotifier {

    void notifyClient(long handle, int what, int arg1, int arg2, String notifyStr) throws RemoteException;

    void notifyPlayLog(long handle, int logLevel, int errcode, String log) throws RemoteException;
}
