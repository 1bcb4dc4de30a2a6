/*
 * Holds the engine that a PlayerCore receives through setListener, which links the core back to
 * its engine.
 */
package com.ss.android.videobase.engine.core;

import com.ss.android.videobase.engine.MediaEngine;

public final class EngineListener {
    public MediaEngine engine;

    public EngineListener(MediaEngine engine) {
        this.engine = engine;
    }
}
