package com.bytedance.frameworks.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.ss.android.AppEventLogger;
import com.ss.android.StatEventSender;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class ServiceManagerTest {

    private static final class Sender implements StatEventSender {
        @Override
        public void onEvent(Context context, String category, String tag) {
        }

        @Override
        public void onEvent(Context context, String category, String tag, String label, JSONObject extra) {
        }

        @Override
        public void onDomainStat(Context context, JSONObject stat) {
        }
    }

    private interface Listener {
    }

    @Test
    public void servicesAreFoundUnderEveryNameOfTheRegistry() {
        assertNull(ServiceProvider.getService(AppEventLogger.class));
        Sender sender = new Sender();
        ServiceRegistry.register(StatEventSender.class, sender);
        assertSame(sender, ServiceProvider.getService(StatEventSender.class));
        // registered as the sender, it also serves those asking for the event logger
        assertSame(sender, ServiceManager.getService(AppEventLogger.class));

        Listener first = new Listener() { };
        Listener second = new Listener() { };
        ServiceManager.registerService(Listener.class, first);
        ServiceProvider.register(Listener.class, second);
        ServiceManager.register(Listener.class, first);
        assertSame(first, ServiceManager.getService(Listener.class));
        assertEquals(Arrays.asList(first, second), ServiceManager.getServices(Listener.class));
    }
}
