/*
 * An Android service that hosts players in its own process. onCreate prepares temp and crash
 * directories and hands them to TTPlayer. It also installs a crash handler and memory callbacks,
 * and records whether any of this setup failed. onBind then returns a fresh PlayerStub, which
 * reads that static state.
 */
package com.ss.ttm.player;

import android.app.Service;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ss.android.common.util.AppHelpers;

public class PlayerService extends Service {
    private static final String TAG = PlayerService.class.getSimpleName();
    private static String appTempDir = null;
    private static String crashLogDir = null;
    /**
     * Set when TTPlayer reports an error or when any step of onCreate throws; PlayerStub checks it
     * before creating players.
     */
    private static boolean hasError = false;
    private ComponentCallbacks memoryCallbacks = null;

    @Override
    public void onCreate() {
        try {
            appTempDir = PlayerUtils.getTempDir(this);
            if (PlayerUtils.compare(18, 1) > 1) {
                crashLogDir = PlayerUtils.getCrashDir(this);
            } else {
                crashLogDir = PlayerUtils.getLegacyCrashDir(this);
            }
            AppHelpers.mkdirs(appTempDir);
            TTPlayer.setTempFileDir(appTempDir);
            TTPlayer.setCrashPath(crashLogDir);
            TTPlayer.setIsIPPlayer(true);
            if (!PlayerUtils.hasFlag(4)) {
                TTPlayer.registerPlayerInfo();
            }
            // Records the native error state after registration; the catch below can still force
            // it to true.
            hasError = TTPlayer.isError();
            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (oldHandler != null) {
                new StringBuilder("default ueh:").append(oldHandler);
            }
            // Replaces the previous default handler, so uncaught exceptions on any thread now go
            // to CrashHandler with the crash directory.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(crashLogDir));
            // Chooses the memory callback type by platform level: releases before Ice Cream
            // Sandwich get LegacyMemoryCallbacks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.memoryCallbacks = new LegacyMemoryCallbacks(crashLogDir);
            } else {
                this.memoryCallbacks = new MemoryCallbacks(crashLogDir);
            }
            registerComponentCallbacks(this.memoryCallbacks);
        } catch (Throwable e) {
            hasError = true;
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
        // it while it is started.
        return 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // When PlayerStub construction throws, this returns null and the binding client gets no
        // binder.
        PlayerStub playerStub = null;
        try {
            playerStub = new PlayerStub(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playerStub;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterComponentCallbacks(this.memoryCallbacks);
        AppHelpers.logServiceEvent("onDestroy", crashLogDir);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppHelpers.logServiceEvent("onUnbind", crashLogDir);
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    public static String getAppTempDir() {
        return appTempDir;
    }

    public static String getCrashLogDir() {
        return crashLogDir;
    }

    public static boolean hasError() {
        return hasError;
    }
}
