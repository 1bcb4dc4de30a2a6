/*
 * Wraps a Handler.Callback so that a message goes first to the wrapped callback and, if that does
 * not handle it, to a fallback Handler's handleMessage. Throwables from either are tested against
 * three fixed patterns: a RemoteServiceException whose message starts with "Bad notification", a
 * push class-not-found case decided by PushClassLoader, and a SecurityException mentioning "cannot
 * kill pkg:". A match is reported as handled, and anything else is rethrown. Each predicate
 * catches its own failures and answers false, so the checking itself raises no new error.
 */
package com.ss.android.newmedia.widget;

import android.os.Handler;
import android.os.Message;

import com.bytedance.common.plugin.interfaces.pushmanager.classhandle.PushClassLoader;

public final class SafeHandlerCallback implements Handler.Callback
{
    /**
     * This may be null, in which case an unhandled non-null message is still reported as handled.
     */
    private Handler fallbackHandler;
    private Handler.Callback wrappedCallback;

    public SafeHandlerCallback(Handler handler, Handler.Callback callback)
    {
        this.fallbackHandler = handler;
        this.wrappedCallback = callback;
    }

    // Lets the wrapped callback handle the message first, then the fallback handler;
    // known harmless system crashes are swallowed instead of being rethrown.
    @Override
    public final boolean handleMessage(Message message)
    {
        // handled holds the wrapped callback's answer, and result is returned when no earlier
        // return fires.
        boolean handled = false;
        boolean result = true;
        if (message == null)
        {
            // A null message skips the try block and the fallback, so the wrapped callback alone
            // decides the return value and its exceptions propagate.
            if (wrappedCallback != null)
                handled = wrappedCallback.handleMessage(message);
            result = handled;
        } else
        {
            try
            {
                if (wrappedCallback != null)
                    handled = wrappedCallback.handleMessage(message);
                if (!handled && fallbackHandler != null)
                {
                    // Returning true marks the message as consumed, so the Handler dispatching it
                    // will not also call its own handleMessage.
                    fallbackHandler.handleMessage(message);
                    return true;
                }
            }
            catch (Throwable throwable)
            {
                // The patterns are tried in order, and the first match ends the method with true.
                if (!isVirtualEnvironment())
                    if (isBadNotificationException(throwable))
                        return true;
                    else
                    if (isPushClassNotFound(throwable))
                        return true;
                    else
                    if (isKillPkgSecurityException(throwable))
                        return true;
                    else
                        throw throwable;
            }
        }
        return result;
    }

    private static boolean isVirtualEnvironment()
    {
        boolean present;
        try
        {
            // Class.forName either returns a class or throws, so the null test is true whenever
            // the lookup succeeds.
            present = Class.forName("com.lody.virtual.client.local.VActivityManager") != null;
        }
        catch (ClassNotFoundException e)
        {
            present = false;
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
            present = false;
        }
        return present;
    }

    private static boolean isBadNotificationException(Throwable throwable)
    {
        try
        {
            // The class is compared by name because RemoteServiceException is not in the public
            // SDK. A null message makes trim throw, which is caught below and yields false.
            if ("android.app.RemoteServiceException".equals(throwable.getClass().getName()) && throwable.getMessage().trim().startsWith("Bad notification"))
                return true;
        }
        catch (Throwable inner)
        {
            inner.printStackTrace();
        }
        return false;
    }

    private static boolean isPushClassNotFound(Throwable throwable)
    {
        boolean matches;
        try
        {
            // Any failure inside the PushClassLoader check is treated as no match.
            matches = PushClassLoader.isMatchPushClassNotFound(throwable);
        }
        catch (Throwable inner)
        {
            inner.printStackTrace();
            matches = false;
        }
        return matches;
    }

    private static boolean isKillPkgSecurityException(Throwable throwable)
    {
        try
        {
            // indexOf finds the phrase anywhere in the trimmed message, not only at its start. A
            // null message falls to the catch and gives false.
            if ("java.lang.SecurityException".equals(throwable.getClass().getName()) && throwable.getMessage().trim().indexOf("cannot kill pkg:") != -1)
                return true;
        }
        catch (Throwable inner)
        {
            inner.printStackTrace();
        }
        return false;
    }
}
