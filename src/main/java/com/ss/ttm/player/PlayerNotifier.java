/*
 * The same two callbacks as RemoteNotifier, without RemoteException in their signatures.
 */
package com.ss.ttm.player;

/** Receives an engine's notifications, keyed by the engine's handle. */
public interface PlayerNotifier {

    void notifyClient(long handle, int what, int arg1, int arg2, String notifyStr);

    void notifyPlayLog(long handle, int logLevel, int errcode, String log);
}
