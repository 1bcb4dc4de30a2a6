/*
 * Three callbacks like SurfaceHolder.Callback's, each given only the holder; onSurfaceChanged gets
 * no format or size.
 */
package com.ss.ttm.player;

import android.view.SurfaceHolder;

/** Is told when the surface a player draws on is created, changed or destroyed. */
public interface SurfaceListener {

    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceChanged(SurfaceHolder holder);

    void onSurfaceDestroyed(SurfaceHolder holder);
}
