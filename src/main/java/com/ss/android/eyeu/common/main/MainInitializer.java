package com.ss.android.eyeu.common.main;

/**
 * The main process's last start-up step, run by the Application after its own set-up. No file
 * tells what it sets up, so init() does nothing.
 */
public class MainInitializer {
    public void init() {
    }
}
