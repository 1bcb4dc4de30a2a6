/*
 * Every engine call goes through the same steps: check the service field, make the call, and on
 * any Throwable log error 7 through PlayerUtils.logError and print a stack trace naming the handle
 * and the call. PlayerManager owns the single bridge and sets service as the binding connects and
 * drops, so the same bridge outlives any one connection. The void calls drop the int the service
 * answers.
 */
package com.ss.ttm.player;

import android.view.Surface;

/**
 * The client's way to the player service: each call goes to the bound service with the engine's
 * handle; with no service bound, or when the call fails, it does nothing and answers -1 (0 for a
 * new handle).
 */
public class PlayerBridge {
    /**
     * Volatile so a change made by the connection callbacks is seen by the calling thread. Each
     * method reads it twice, once to check and once to call, so if it turns null in between, the
     * NullPointerException is caught and reported like any failed call.
     */
    public volatile IPlayerService service;

    public PlayerBridge(IPlayerService service) {
        this.service = service;
    }

    /**
     * Example: formatError(42, "start", "dead") gives "player 42 start failed: dead".
     */
    public static String formatError(long handle, String call, String message) {
        return "player " + handle + " " + call + " failed: " + message;
    }

    /**
     * Code 7 and remote=true are the same for every call. A null e means no service was bound,
     * which only createPlayer reports; an exception without a message gives the text "null".
     */
    private void fail(long handle, String call, Throwable e) {
        PlayerUtils.logError(7, true);
        // The Exception is built only to print a stack trace that shows where the bridge was
        // called from; nothing is thrown.
        new Exception(formatError(handle, call, e == null ? "player is null" : e.getMessage())).printStackTrace();
    }

    /**
     * Gives 0 both with no service and after a failed call, so a caller cannot tell these from a
     * service that itself answers 0.
     */
    public long createPlayer(long handle) {
        try {
            if (service != null) {
                return service.createPlayer(handle);
            }
            // Unlike the other calls, a missing service is reported here as well.
            fail(handle, "create", null);
        } catch (Throwable e) {
            fail(handle, "create", e);
        }
        return 0;
    }

    /**
     * With no service this and the other void calls do nothing and report nothing.
     */
    public void setVideoSurface(long handle, Surface surface) {
        try {
            if (service != null) {
                service.setVideoSurface(handle, surface);
            }
        } catch (Throwable e) {
            fail(handle, "setVideoSurface", e);
        }
    }

    public void setDataSource(long handle, String path) {
        try {
            if (service != null) {
                service.setDataSource(handle, path);
            }
        } catch (Throwable e) {
            fail(handle, "setDataSource", e);
        }
    }

    public void setCacheFile(long handle, String cacheFile, int fileCount) {
        try {
            if (service != null) {
                service.setCacheFile(handle, cacheFile, fileCount);
            }
        } catch (Throwable e) {
            fail(handle, "setCacheFile", e);
        }
    }

    public void start(long handle) {
        try {
            if (service != null) {
                service.start(handle);
            }
        } catch (Throwable e) {
            fail(handle, "start", e);
        }
    }

    public void pause(long handle) {
        try {
            if (service != null) {
                service.pause(handle);
            }
        } catch (Throwable e) {
            fail(handle, "pause", e);
        }
    }

    public void reset(long handle) {
        try {
            if (service != null) {
                service.reset(handle);
            }
        } catch (Throwable e) {
            fail(handle, "reset", e);
        }
    }

    public void stop(long handle) {
        try {
            if (service != null) {
                service.stop(handle);
            }
        } catch (Throwable e) {
            fail(handle, "stop", e);
        }
    }

    public void prepare(long handle) {
        try {
            if (service != null) {
                service.prepare(handle);
            }
        } catch (Throwable e) {
            fail(handle, "prepare", e);
        }
    }

    public void setLooping(long handle, int looping) {
        try {
            if (service != null) {
                service.setLooping(handle, looping);
            }
        } catch (Throwable e) {
            fail(handle, "setLooping", e);
        }
    }

    public void setVolume(long handle, float leftVolume, float rightVolume) {
        try {
            if (service != null) {
                service.setVolume(handle, leftVolume, rightVolume);
            }
        } catch (Throwable e) {
            fail(handle, "setVolume", e);
        }
    }

    public void mouseEvent(long handle, int action, int xPos, int yPos) {
        try {
            if (service != null) {
                service.mouseEvent(handle, action, xPos, yPos);
            }
        } catch (Throwable e) {
            fail(handle, "mouseEvent", e);
        }
    }

    public void rotateCamera(long handle, float angleX, float angleY) {
        try {
            if (service != null) {
                service.rotateCamera(handle, angleX, angleY);
            }
        } catch (Throwable e) {
            fail(handle, "rotateCamera", e);
        }
    }

    public void seekTo(long handle, int timeMs) {
        try {
            if (service != null) {
                service.seekTo(handle, timeMs);
            }
        } catch (Throwable e) {
            fail(handle, "seekTo", e);
        }
    }

    public void setNotifyerState(long handle, long state) {
        try {
            if (service != null) {
                service.setNotifyerState(handle, state);
            }
        } catch (Throwable e) {
            fail(handle, "setNotifyerState", e);
        }
    }

    /**
     * Gives -1, not defaultValue, both with no service and on failure, so a caller cannot tell
     * that from an option whose value is -1.
     */
    public int getIntOption(long handle, int key, int defaultValue) {
        try {
            if (service != null) {
                return service.getIntOption(handle, key, defaultValue);
            }
        } catch (Throwable e) {
            fail(handle, "getIntOption", e);
        }
        return -1;
    }

    public int setIntOption(long handle, int key, int value) {
        try {
            if (service != null) {
                return service.setIntOption(handle, key, value);
            }
        } catch (Throwable e) {
            fail(handle, "setIntOption", e);
        }
        return -1;
    }

    public int setStringOption(long handle, int key, String value) {
        try {
            if (service != null) {
                return service.setStringOption(handle, key, value);
            }
        } catch (Throwable e) {
            fail(handle, "setStringOption", e);
        }
        return -1;
    }

    /**
     * null with no service or on failure.
     */
    public String getStringOption(long handle, int key) {
        try {
            if (service != null) {
                return service.getStringOption(handle, key);
            }
        } catch (Throwable e) {
            fail(handle, "getStringOption", e);
        }
        return null;
    }

    public int setLongOption(long handle, int key, long value) {
        try {
            if (service != null) {
                return service.setLongOption(handle, key, value);
            }
        } catch (Throwable e) {
            fail(handle, "setLongOption", e);
        }
        return -1;
    }

    /**
     * -1 here too, not defaultValue.
     */
    public long getLongOption(long handle, int key, long defaultValue) {
        try {
            if (service != null) {
                return service.getLongOption(handle, key, defaultValue);
            }
        } catch (Throwable e) {
            fail(handle, "getLongOption", e);
        }
        return -1;
    }
}
