/*
 * Keeps one listener of each kind and two screen counters in static fields that every screen of
 * the process shares. Each listener is installed through init or one of the register overloads and
 * read back through its getter. Nothing in this class changes the counters; the code that updates
 * them is responsible for keeping them paired across create/destroy and start/stop.
 */
package com.ss.android.common.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * The application's hooks into every BaseActivity: counts of created and started screens, and the
 * listeners the application installs for screen creation, resume, pause, foreground changes and
 * activity results.
 */
public final class ActivityHooks {

    /** Screens between onCreate and onDestroy. */
    public static int activityCount;
    /** Screens between onStart and onStop; 0 means the app is in the background. */
    public static int startedCount;

    /** The app data's part: the class of the home screen, and network changes. */
    public interface Callbacks {
        Class<?> getHomeActivityClass();

        void onNetworkChanged(boolean connected, int type);
    }

    public interface HookListener {
        void onActivityInit(Context context);

        void onServiceCreate(Service service);
    }

    public interface ResumeListener {
        void onResumed();
    }

    public interface ActivityListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    public interface ForegroundListener {
        void onForegroundChanged(boolean background);
    }

    public interface MessageServiceStarter {
        void startMessageService(Context context);
    }

    public interface ResultHandler {
        boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * Each slot holds at most one listener, so registering again replaces the earlier one and
     * passing null clears it; every getter returns null until something is installed, and callers
     * must check for that.
     */
    private static HookListener sHookListener;
    private static ResumeListener sResumeListener;
    private static ActivityListener sActivityListener;
    private static ForegroundListener sForegroundListener;
    private static ResultHandler sResultHandler;
    private static MessageServiceStarter sMessageServiceStarter;

    /**
     * Never instantiated, since every member is static.
     */
    private ActivityHooks() {
    }

    public static void init(HookListener hookListener) {
        sHookListener = hookListener;
    }

    /**
     * Java picks the overload from the argument's static type, so an object that implements
     * several of these interfaces makes the call ambiguous and needs a cast to choose one.
     */
    public static void register(ResumeListener listener) {
        sResumeListener = listener;
    }

    public static void register(ActivityListener listener) {
        sActivityListener = listener;
    }

    public static void register(ForegroundListener listener) {
        sForegroundListener = listener;
    }

    public static void register(ResultHandler handler) {
        sResultHandler = handler;
    }

    /**
     * Null until init has been called.
     */
    public static HookListener getHookListener() {
        return sHookListener;
    }

    public static ResumeListener getResumeListener() {
        return sResumeListener;
    }

    public static ActivityListener getActivityListener() {
        return sActivityListener;
    }

    public static ForegroundListener getForegroundListener() {
        return sForegroundListener;
    }

    public static ResultHandler getResultHandler() {
        return sResultHandler;
    }

    /** The starter of the push message service that a sync asks for; none is registered, so the sync starts it itself. */
    public static MessageServiceStarter getMessageServiceStarter() {
        return sMessageServiceStarter;
    }
}
