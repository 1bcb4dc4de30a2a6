/*
 * Creates the detail intent factory by reflection on the first request and keeps it in the
 * singleton.
 */
package com.ss.android.article.common.module;

import com.ss.android.article.base.feature.detail2.DetailIntentFactory;

/**
 * Finds the app's optional modules by class name: a module missing from the build gives null.
 */
public final class ModuleManager {
    private static final String DETAIL_INTENT_FACTORY =
            "com.ss.android.article.base.feature.detail2.DetailNavigator";

    private static final ModuleManager instance = new ModuleManager();

    private DetailIntentFactory detailIntentFactory;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized DetailIntentFactory getDetailIntentFactory() {
        if (detailIntentFactory == null) {
            try {
                // Needs a public no-argument constructor. If the class is missing or creation
                // fails, nothing is cached, so each later call tries again and returns null until
                // one succeeds.
                detailIntentFactory = (DetailIntentFactory) Class.forName(DETAIL_INTENT_FACTORY).newInstance();
            } catch (Throwable ignored) {
            }
        }
        return detailIntentFactory;
    }
}
