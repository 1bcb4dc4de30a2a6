// Replaces the maker's com.bytedance.common.databinding.DataBindingCallback (not served by any
// registry): what a binding runs, on the main thread, when a value it watches changes.
package com.bytedance.common.databinding;

public interface DataBindingCallback {
    void onChanged();
}
