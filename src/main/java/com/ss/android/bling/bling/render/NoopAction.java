package com.ss.android.bling.bling.render;

import rx.a.a;

/**
 * Stateless shared instance used to ignore an error.
 */
final class NoopAction implements a {
    private static final NoopAction INSTANCE = new NoopAction();

    private NoopAction() {
    }

    public static a getInstance() {
        return INSTANCE;
    }

    @Override
    public final void call_2(Object throwable) {
    }

}
