/*
 * Mutable holder for one window type, which OppoWindow reads on each query.
 */
package com.ss.android.push.window.oppo;

/**
 * The settings of the push window: the window type a notice window takes.
 */
public class OppoWindowConfig {
    public int windowType = 2005;
}
