// Replaces the maker's com.bytedance.common.databinding.AccountSyncAdapter (not served by any
// registry): the data binding of a view: between start() and finish() the view's callbacks are
// bound to the values they watch (addBinding); finish() runs each once, and from then on each runs
// on the main thread whenever one of its values changes, until release(). It also holds the
// resolver of the ABIs this device runs (abiResolver).
package com.bytedance.common.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AccountSyncAdapter {

    // The ABIs of the device, most preferred first.
    public static class AbiResolver {
        public Set<String> getSupportedAbis() {
            return new LinkedHashSet<>(Arrays.asList(Build.SUPPORTED_ABIS));
        }
    }

    public static final AbiResolver abiResolver = new AbiResolver();

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Binding> bindings = new ArrayList<>();
    private boolean binding;
    private boolean released;

    private AccountSyncAdapter(View view) {
        this.view = view;
    }

    public static AccountSyncAdapter bind(View view) {
        return new AccountSyncAdapter(view);
    }

    public void start() {
        binding = true;
    }

    public void addBinding(DataBindingCallback callback, Observable... sources) {
        if (!binding) {
            throw new IllegalStateException("addBinding outside start() and finish()");
        }
        Binding item = new Binding(callback, sources);
        bindings.add(item);
        for (Observable source : sources) {
            source.addListener(item);
        }
    }

    public void finish() {
        binding = false;
        for (Binding item : bindings) {
            item.run();
        }
    }

    public void release() {
        released = true;
        for (Binding item : bindings) {
            for (Observable source : item.sources) {
                source.removeListener(item);
            }
        }
        bindings.clear();
        main.removeCallbacksAndMessages(null);
    }

    private final class Binding implements Observable.Listener, Runnable {
        final DataBindingCallback callback;
        final Observable[] sources;

        Binding(DataBindingCallback callback, Observable[] sources) {
            this.callback = callback;
            this.sources = sources;
        }

        @Override
        public void onChanged(Observable source) {
            if (binding || released) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                run();
            } else {
                main.post(this);
            }
        }

        @Override
        public void run() {
            if (!released) {
                callback.onChanged();
            }
        }
    }
}
