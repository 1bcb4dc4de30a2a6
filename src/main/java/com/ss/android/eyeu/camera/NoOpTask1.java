/*
 * A Runnable that does nothing; the ImageUtils constructor creates and discards one.
 */
package com.ss.android.eyeu.camera;

final class NoOpTask1 implements Runnable {
    NoOpTask1() {
    }

    @Override
    public final void run() {
    }
}
