/*
 * A zero-argument function that always returns null; MainActivity runs it through a synchronous
 * observable.
 */
package com.ss.android.bling;

import rx.functions.Func0;

final class EmptyCallable implements Func0 {
    @Override
    public final Object call() {
        return null;
    }
}
