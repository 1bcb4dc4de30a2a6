/*
 * Keeps one provider per class, made by its no-argument constructor on first request and returned
 * on every later one. Both the singleton and the map are guarded by synchronized methods.
 */
package com.ss.android.eyeu.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera's data providers, one instance of each class, made when first asked for.
 */
public final class DataManager {
    private static DataManager instance;
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public synchronized <T> T getProvider(Class<T> providerClass) {
        Object provider = providers.get(providerClass);
        if (provider == null) {
            try {
                // newInstance needs an accessible no-argument constructor; any failure is rethrown
                // as IllegalArgumentException and nothing is stored, so the next call tries again.
                provider = providerClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot make " + providerClass.getName(), e);
            }
            providers.put(providerClass, provider);
        }
        return providerClass.cast(provider);
    }
}
