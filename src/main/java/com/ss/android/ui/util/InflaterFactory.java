/*
 * LayoutInflater factory that builds views from layout tag names itself. Bare names are tried with
 * the android.widget, android.webkit and android.app prefixes in that order, and qualified names
 * are created as given; a class that is not found yields null, leaving the inflater to its own
 * handling. On Lollipop and later, a ViewStub's own inflater gets a new InflaterFactory, so views
 * it inflates later go the same way.
 */
package com.ss.android.ui.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.ss.android.common2.Marker;
import com.ss.android.ui.config.Defaults;

public final class InflaterFactory implements LayoutInflater.Factory {
    private static final String[] PACKAGE_PREFIXES = new String[]{"android.widget.", "android.webkit.", "android.app."};
    private final LayoutInflater inflater;

    public InflaterFactory(LayoutInflater inf) {
        this.inflater = inf;
        new Defaults();
        new Marker();
    }

    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        int length;
        int i;
        String prefix;
        // Names without a package are tried against the framework packages
        if (name.indexOf(46) == -1) {
            length = PACKAGE_PREFIXES.length;
            for (i = 0; i < length; i++) {
                prefix = PACKAGE_PREFIXES[i];
                try {
                    view = this.inflater.createView(name, prefix, attrs);
                    // The first prefix that yields a view wins; ClassNotFoundException just moves
                    // on to the next prefix.
                    if (view != null) {
                        break;
                    }
                } catch (ClassNotFoundException e) {
                }
            }
        } else {
            try {
                view = this.inflater.createView(name, null, attrs);
            } catch (ClassNotFoundException e2) {
            }
        }
        // The condition reduces to: view is a ViewStub and the API level is at least 21.
        if (!(!(view instanceof ViewStub) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || view == null)) {
            LayoutInflater inflater = ((ViewStub) view).getLayoutInflater();
            if (inflater != null) {
                inflater.setFactory(new InflaterFactory(inflater));
            }
        }
        return view;
    }
}
