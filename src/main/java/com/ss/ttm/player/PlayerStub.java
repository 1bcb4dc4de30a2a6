/*
 * A binder that serves player requests from other processes. Each TTPlayer is stored in a map
 * under the handle the client passed to createPlayer. Every later call looks up its handle and
 * forwards to that player; an unknown handle makes the call a no-op or returns -1. The stub is
 * also the notifier for all its players. It relays their events through the single RemoteNotifier
 * registered with setNotifier, until clearListeners detaches it.
 */
package com.ss.ttm.player;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;
import android.view.Surface;

public class PlayerStub extends IPlayerService.Stub implements PlayerNotifier {
    private static final String TAG = PlayerStub.class.getSimpleName();
    private Context context;
    private RemoteNotifier notifier;
    /**
     * Maps handles to players; createPlayer alone adds entries and releasePlayer alone removes
     * them.
     */
    private LongSparseArray<TTPlayer> players = new LongSparseArray<>();

    public PlayerStub(Context context) throws Exception {
        this.context = context;
    }

    private TTPlayer getPlayer(long handle) {
        // Returns null for a handle that was never created or has been released.
        return this.players.get(handle);
    }

    @Override
    public final long createPlayer(long handle) {
        // A player is refused only when both TTPlayer and PlayerService report an error. In that
        // case, or when construction throws, the caller gets 0 back instead of its handle.
        if (!TTPlayer.isError() || !PlayerService.hasError()) {
            try {
                TTPlayer player = new TTPlayer(this.context, handle);
                player.setNotifyer(this);
                // Creating again with the same handle replaces the earlier map entry.
                this.players.put(handle, player);
            } catch (Exception e) {
                e.printStackTrace();
                handle = 0;
            }
        } else {
            handle = 0;
        }
        return handle;
    }

    @Override
    public final void releasePlayer(long handle) {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            // The entry is removed before release, so later calls with this handle already find
            // nothing.
            this.players.remove(handle);
            player.release();
        }
    }

    @Override
    public final int setVideoSurface(long handle, Surface surface) {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.setVideoSurface(surface);
    }

    @Override
    public final void setDataSource(long handle, String path) {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.setDataSource(path);
        }
    }

    @Override
    public final void setCacheFile(long handle, String cacheFile, int fileCount) {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.setCacheFile(cacheFile, fileCount);
        }
    }

    @Override
    public final int start(long handle) {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.start();
    }

    @Override
    public final int pause(long handle) {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.pause();
    }

    @Override
    public final int reset(long handle) {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.reset();
    }

    @Override
    public final int stop(long handle) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.stop();
    }

    @Override
    public final int close(long handle) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.close();
    }

    @Override
    public final int prepare(long handle) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.prepare();
    }

    @Override
    public final void setLooping(long handle, int looping) {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.setLooping(looping);
        }
    }

    @Override
    public final void setVolume(long handle, float leftVolume, float rightVolume) {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Does nothing here; RemotePlayer's takeScreenshot is empty as well.
     */
    @Override
    public final void takeScreenshot() throws RemoteException {
    }

    @Override
    public final int getIntOption(long handle, int key, int defaultValue) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        // An unknown handle yields -1, not defaultValue.
        return player == null ? -1 : player.getIntOption(key, defaultValue);
    }

    @Override
    public final void mouseEvent(long handle, int action, int xPos, int yPos) {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.mouseEvent(action, xPos, yPos);
        }
    }

    @Override
    public final void seekTo(long handle, int timeMs) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.seekTo(timeMs);
        }
    }

    @Override
    public final void notifyClient(long handle, int what, int arg1, int arg2, String notifyStr) {
        // Events that arrive while no notifier is set, or after clearListeners, are dropped.
        if (this.notifier != null) {
            try {
                // A RemoteException, for example when the client process has died, is printed and
                // swallowed and never reaches the player.
                this.notifier.notifyClient(handle, what, arg1, arg2, notifyStr);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void notifyPlayLog(long handle, int logLevel, int errcode, String log) {
        if (this.notifier != null) {
            try {
                this.notifier.notifyPlayLog(handle, logLevel, errcode, log);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setNotifier(RemoteNotifier notifier) throws RemoteException {
        // Replaces any earlier notifier, so only one client receives events at a time.
        this.notifier = notifier;
    }

    @Override
    public final void clearListeners() throws RemoteException {
        int playerCount;
        TTPlayer player;
        // Players stay in the map; only the route for their events is cut, both at the stub and at
        // each player.
        this.notifier = null;
        int size = this.players.size();
        // Walks by index with valueAt because LongSparseArray keeps its values in a dense array.
        for (playerCount = 0; playerCount < size; playerCount++) {
            player = this.players.valueAt(playerCount);
            if (player != null) {
                player.setNotifyer(null);
            }
        }
    }

    @Override
    public final int setIntOption(long handle, int key, int value) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        if (player == null) {
            return -1;
        }
        // The player's own result is discarded, so any known handle reports 0.
        player.setIntOption(key, value);
        return 0;
    }

    @Override
    public final int prevClose(long handle) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.prevClose();
    }

    @Override
    public final void setNotifyerState(long handle, long state) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.setNotifyerState(state);
        }
    }

    @Override
    public final int setStringOption(long handle, int key, String value) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.setStringOption(key, value);
    }

    @Override
    public final String getStringOption(long handle, int key) throws RemoteException {
        String str = null;
        // Keys 27 and 28 return the service's crash and temp directories without a player lookup,
        // so they answer even for an unknown handle.
        if (key == 27) {
            str = PlayerService.getCrashLogDir();
        } else if (key == 28) {
            str = PlayerService.getAppTempDir();
        } else {
            TTPlayer player = getPlayer(handle);
            if (player != null) {
                str = player.getStringOption(key);
            }
        }
        return str;
    }

    @Override
    public final int setLongOption(long handle, int key, long value) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        if (player == null) {
            return -1;
        }
        // As in setIntOption, 0 only means the handle was found.
        player.setLongOption(key, value);
        return 0;
    }

    @Override
    public final long getLongOption(long handle, int key, long defaultValue) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        return player == null ? -1 : player.getLongOption(key, defaultValue);
    }

    @Override
    public final void rotateCamera(long handle, float angleX, float angleY) throws RemoteException {
        TTPlayer player = getPlayer(handle);
        if (player != null) {
            player.rotateCamera(angleX, angleY);
        }
    }
}
