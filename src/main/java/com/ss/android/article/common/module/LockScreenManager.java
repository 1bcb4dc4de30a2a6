/*
 * Reaches the lock screen module only through reflection, so the app runs without it. prepare
 * looks up the module class once. call invokes a public static method on it, or an instance method
 * when given a target, and returns null whenever the class or method is absent or the call throws.
 * callOnManager first gets the module's getInstance object and then calls the named method on it.
 */
package com.ss.android.article.common.module;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * The app's door to the lock screen module, which is loaded by class name: without it the lock
 * screen is not available and the calls do nothing.
 */
public final class LockScreenManager {
    private static final String MODULE = "com.ss.android.lockscreen.LockscreenManager";

    private static final LockScreenManager instance = new LockScreenManager();

    private Class<?> module;
    private boolean prepared;

    private LockScreenManager() {
    }

    public static LockScreenManager getInstance() {
        return instance;
    }

    /** Loads the lock screen module. */
    public synchronized void prepare() {
        if (!prepared) {
            // The flag is set before the lookup, so a missing module is looked up only once and
            // stays null afterward.
            prepared = true;
            try {
                module = Class.forName(MODULE);
            } catch (Throwable ignored) {
            }
        }
    }

    public void init(Context context) {
        // The module's requests (settings, token, news, app list) go through its Observer, the
        // network client: set before init, whose first settings fetch needs it. The app's settings
        // (Settings2) give the lock screen its settings button and the articles' browser
        try {
            Class<?> observer = Class.forName(MODULE + "$Observer");
            // Both helpers sit in one try, so a missing Observer also skips the settings, while
            // init below still runs.
            callOnManager("setObserver", new Class[]{observer}, observer.getConstructor().newInstance());
            Class<?> settings = Class.forName(MODULE + "$Settings2");
            callOnManager("setSettings", new Class[]{settings}, settings.getConstructor().newInstance());
        } catch (Throwable ignored) {
        }
        callOnManager("init", new Class[]{Context.class}, context);
    }

    /** Starts the lock screen's service as its switches say. */
    public void start() {
        callOnManager("startDaemon", new Class[0]);
    }

    /** The lock screen is offered when its module is there and its server setting is on. */
    public boolean isAvailable() {
        // Only an actual Boolean.TRUE counts; the null from a missing module or method reads as
        // false.
        return Boolean.TRUE.equals(call(null, "isLockscreenEnabled", new Class[0]));
    }

    public void openSettings(Activity activity) {
        call(null, "launchLockScreen", new Class[]{Context.class}, activity);
    }

    private void callOnManager(String name, Class<?>[] types, Object... args) {
        Object manager = call(null, "getInstance", new Class[0]);
        if (manager != null) {
            call(manager, name, types, args);
        }
    }

    private Object call(Object target, String name, Class<?>[] types, Object... args) {
        prepare();
        if (module == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, matched exactly by the
            // parameter types given.
            Method method = module.getMethod(name, types);
            return method.invoke(target, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
