/*
 * All state is static: one bridge whose service follows the binding, a map from engine handle to
 * its RemotePlayer, and one notifier the service calls with a handle. obtainRemotePlayer starts
 * the binding and returns null until it connects, so callers must ask again later.
 * onServiceConnected installs the notifier and then fills the bridge. A disconnect empties both
 * and tells every player.
 */
package com.ss.ttm.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds the player service and hands out the players whose engines run there; the service's
 * notifications go to the player of their handle.
 */
public final class PlayerManager {
    private static Context appContext;
    private static final PlayerBridge bridge = new PlayerBridge(null);
    private static final Map<Long, RemotePlayer> players = new ConcurrentHashMap<>();
    /**
     * Set to bindService's answer, so calls made before the connection arrives do not bind again;
     * reset on disconnect.
     */
    private static boolean binding = false;

    private static final RemoteNotifier notifier = new RemoteNotifier() {
        @Override
        public void notifyClient(long handle, int what, int arg1, int arg2, String notifyStr) {
            // A handle missing from the map, because it was released or cleared on disconnect,
            // drops the notification.
            RemotePlayer player = players.get(handle);
            if (player != null) {
                player.notifyClient(what, arg1, arg2, notifyStr);
            }
        }

        @Override
        public void notifyPlayLog(long handle, int logLevel, int errcode, String log) {
            RemotePlayer player = players.get(handle);
            if (player != null) {
                player.notifyPlayLog(logLevel, errcode, log);
            }
        }
    };

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IPlayerService service = IPlayerService.Stub.asInterface(binder);
            try {
                if (service != null) {
                    service.setNotifier(notifier);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Set only after setNotifier, so no player is handed out before the service can notify
            // it; if setNotifier throws, the service is still used.
            bridge.service = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bridge.service = null;
            binding = false;
            // The engines died with the service: each player is told and forgets its handle.
            for (RemotePlayer player : players.values()) {
                player.clearHandle();
                player.notifyCrash("player service disconnected");
            }
            // Cleared after the loop, so any later notification for these handles is dropped.
            players.clear();
        }
    };

    private PlayerManager() {
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * A player in the service, or null while the service is not bound yet (the first call starts
     * binding it) or when it cannot make an engine.
     */
    public static synchronized RemotePlayer obtainRemotePlayer(Context context) {
        if (appContext == null) {
            // Keeps the application context rather than an Activity, falling back to the caller's
            // own context when there is none.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (bridge.service == null) {
            if (!binding) {
                // If bindService answers false, binding stays false and the next call tries again.
                binding = appContext.bindService(new Intent(appContext, PlayerService.class), connection,
                        Context.BIND_AUTO_CREATE);
            }
            return null;
        }
        RemotePlayer player = new RemotePlayer(bridge);
        if (!player.isReady()) {
            return null;
        }
        players.put(player.handle, player);
        return player;
    }

    public static void releaseHandle(long handle) {
        players.remove(handle);
    }
}
