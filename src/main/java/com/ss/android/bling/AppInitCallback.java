package com.ss.android.bling;

public final class AppInitCallback implements com.bumptech.glide.b.h<Void> {

    @Override
    public final void call(Object t) {
        ((rx.f) t).onCompleted();
    }

}
