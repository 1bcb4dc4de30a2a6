/*
 * Another empty Runnable, likewise created and discarded by ImageUtils.
 */
package com.ss.android.eyeu.camera;

final class NoOpTask2 implements Runnable {
    NoOpTask2() {
    }

    @Override
    public final void run() {
    }
}
