/*
 * Forwards dialog show, dismiss and cancel events to a listener held only through a WeakReference,
 * so a dialog keeping this adapter does not keep the target reachable. Once the target has been
 * collected, each event is silently dropped, so the caller must hold a strong reference for as
 * long as events should arrive.
 */
package com.ss.android.newmedia.widget;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public final class WeakDialogListener implements
        DialogEventListener
{

    private final WeakReference<DialogEventListener> listenerRef;

    public WeakDialogListener(final DialogEventListener listener) {
        listenerRef = new WeakReference<DialogEventListener>(listener);
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        final DialogEventListener listener = listenerRef.get();
        if (listener != null) {
            listener.onShow(dialog);
        }
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        final DialogEventListener listener = listenerRef.get();
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        final DialogEventListener listener = listenerRef.get();
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }
}
