/*
 * Every call but takeScreenshot, setNotifier and clearListeners names its engine by the long
 * handle that createPlayer returns, and RemoteException comes from the binder layer. PlayerBridge
 * makes these calls on the client's behalf, and PlayerManager installs its RemoteNotifier through
 * setNotifier once bound. Stub only ties the interface to a Binder; the calls themselves are left
 * to its subclass.
 */
package com.ss.ttm.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

/**
 * The player service's interface: every engine call with the handle of the engine it is for. The
 * service answers with its {@link Stub}; a client bound to it reaches the stub through
 * {@link Stub#asInterface(IBinder)}.
 */
public interface IPlayerService extends IInterface {

    /**
     * PlayerBridge answers 0 in place of this when the call cannot be made.
     */
    long createPlayer(long handle) throws RemoteException;

    void releasePlayer(long handle) throws RemoteException;

    int setVideoSurface(long handle, Surface surface) throws RemoteException;

    void setDataSource(long handle, String path) throws RemoteException;

    void setCacheFile(long handle, String cacheFile, int fileCount) throws RemoteException;

    int start(long handle) throws RemoteException;

    int pause(long handle) throws RemoteException;

    int reset(long handle) throws RemoteException;

    int stop(long handle) throws RemoteException;

    int close(long handle) throws RemoteException;

    int prepare(long handle) throws RemoteException;

    void setLooping(long handle, int looping) throws RemoteException;

    void setVolume(long handle, float leftVolume, float rightVolume) throws RemoteException;

    void takeScreenshot() throws RemoteException;

    int getIntOption(long handle, int key, int defaultValue) throws RemoteException;

    void mouseEvent(long handle, int action, int xPos, int yPos) throws RemoteException;

    void seekTo(long handle, int timeMs) throws RemoteException;

    /**
     * One notifier for the whole service, not one per handle; PlayerManager's notifier routes each
     * notification by its handle.
     */
    void setNotifier(RemoteNotifier notifier) throws RemoteException;

    void clearListeners() throws RemoteException;

    int setIntOption(long handle, int key, int value) throws RemoteException;

    int prevClose(long handle) throws RemoteException;

    void setNotifyerState(long handle, long state) throws RemoteException;

    int setStringOption(long handle, int key, String value) throws RemoteException;

    String getStringOption(long handle, int key) throws RemoteException;

    int setLongOption(long handle, int key, long value) throws RemoteException;

    long getLongOption(long handle, int key, long defaultValue) throws RemoteException;

    void rotateCamera(long handle, float angleX, float angleY) throws RemoteException;

    /** The service's binder; a client in the same process gets the stub itself back. */
    abstract class Stub extends Binder implements IPlayerService {
        private static final String DESCRIPTOR = "com.ss.ttm.player.IPlayerService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it with that
            // descriptor returns the stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder, or null when the binder is not the player service's. */
        public static IPlayerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns whatever attachInterface registered under this descriptor.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPlayerService ? (IPlayerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
