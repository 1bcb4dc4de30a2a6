/*
 * Marks transformations that have a prepare step and a release step, which
 * TimedMultiTransformation and ReleaseRequestListener call.
 */
package com.ss.android.bling.image.transform;

public interface ResourceLifecycle {
    void prepare();
    void release();
}
