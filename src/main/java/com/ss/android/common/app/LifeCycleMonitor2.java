/*
 * Four lifecycle callbacks that a screen forwards to its registered monitors. There are no create
 * or start events, so a monitor sees only resume, pause, stop and destroy. The nested Adapter has
 * empty bodies, so a subclass overrides only the events it uses.
 */
package com.ss.android.common.app;

/**
 * Told of the resume, pause, stop and destroy of the screen it is registered with.
 */
public interface LifeCycleMonitor2 {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Does nothing on each event; subclasses override the ones they need.
     */
    class Adapter implements LifeCycleMonitor2 {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }
    }
}
