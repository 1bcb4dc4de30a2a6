/*
 * All state is one static concurrent map from an interface to a copy-on-write list, so reads take
 * no lock, and registration locks only the list for its interface. Nothing ever unregisters a
 * service.
 */
package com.bytedance.frameworks.base.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide service registry: each interface maps to the implementations registered for it,
 * in the order they came. getService gives the first one (or, with none registered for that
 * interface, the first service registered under another one that implements it), getServices all
 * of them. Registering the same object twice keeps one entry.
 */
public class ServiceManager {
    private static final ConcurrentHashMap<Class<?>, List<Object>> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> cls, T service) {
        if (cls == null || service == null) {
            return;
        }
        List<Object> list = services.get(cls);
        if (list == null) {
            List<Object> created = new CopyOnWriteArrayList<>();
            // putIfAbsent settles a race: when two threads register the first service for cls at
            // once, both use the one list that won, so no registration is lost.
            list = services.putIfAbsent(cls, created);
            if (list == null) {
                list = created;
            }
        }
        // contains and add must run as one step; without the lock, two threads could both add the
        // same service.
        synchronized (list) {
            if (!list.contains(service)) {
                list.add(service);
            }
        }
    }

    public static <T> void registerService(Class<T> cls, T service) {
        register(cls, service);
    }

    public static <T> T getService(Class<T> cls) {
        if (cls == null) {
            return null;
        }
        List<Object> list = services.get(cls);
        if (list != null && !list.isEmpty()) {
            return cls.cast(list.get(0));
        }
        // The fallback scans every list in the map's order, which is not registration order, so
        // with several matches which one comes back is not fixed.
        for (List<Object> other : services.values()) {
            for (Object service : other) {
                if (cls.isInstance(service)) {
                    return cls.cast(service);
                }
            }
        }
        return null;
    }

    public static <T> List<T> getServices(Class<T> cls) {
        // Unlike getService, there is no fallback: only services registered under exactly cls. The
        // result is a new list the caller may change, or an unmodifiable empty one.
        List<Object> list = cls != null ? services.get(cls) : null;
        if (list == null) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>();
        for (Object service : list) {
            result.add(cls.cast(service));
        }
        return result;
    }
}
