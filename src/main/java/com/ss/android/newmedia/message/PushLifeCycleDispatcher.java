/*
 * Process-wide fan-out of push service lifecycle events: the lazily created singleton forwards
 * each event to every listener in its list, in list order. The constructor seeds the list with
 * PushLifeCycleListenerProxy's instance, and nothing else in the class adds to it.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.content.Intent;

import com.bytedance.common.plugin.interfaces.pushmanager.IPushLifeCycleListener;
import com.bytedance.common.plugin.interfaces.pushmanager.PushLifeCycleListenerProxy;

import java.util.ArrayList;
import java.util.List;

public final class PushLifeCycleDispatcher
        implements IPushLifeCycleListener
{
    private static PushLifeCycleDispatcher instance = null;
    private List<IPushLifeCycleListener> listNotifyer = new ArrayList<>();

    private PushLifeCycleDispatcher()
    {
        this.listNotifyer.add(PushLifeCycleListenerProxy.getInstance());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PushLifeCycleDispatcher getInstance()
    {
        if (instance == null)
            instance = new PushLifeCycleDispatcher();
        return instance;
    }

    @Override
    public final void onNotifyDestroy()
    {
        int i = 0;
        // A listener that throws ends the loop, so later listeners miss the event; the same holds
        // in the other two dispatch methods.
        while (i < this.listNotifyer.size())
        {
            this.listNotifyer.get(i).onNotifyDestroy();
            i++;
        }
    }

    @Override
    public final void onNotifyServiceCreate(Context context)
    {
        int i = 0;
        while (i < this.listNotifyer.size())
        {
            this.listNotifyer.get(i).onNotifyServiceCreate(context);
            i++;
        }
    }

    @Override
    public final void onNotifyServiceStart(Intent intent)
    {
        int i = 0;
        while (i < this.listNotifyer.size())
        {
            this.listNotifyer.get(i).onNotifyServiceStart(intent);
            i++;
        }
    }
}
