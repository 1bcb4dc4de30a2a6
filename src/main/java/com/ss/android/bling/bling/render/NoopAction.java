/*
 * Singleton Action1 that ignores whatever it receives, usable where a callback must be given.
 */
package com.ss.android.bling.bling.render;

import rx.functions.Action1;

final class NoopAction implements Action1 {
    private static final NoopAction INSTANCE = new NoopAction();

    private NoopAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public final void call(Object throwable) {
    }

}
