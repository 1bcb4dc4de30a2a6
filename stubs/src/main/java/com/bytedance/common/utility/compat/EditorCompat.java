// Replaces the maker's com.bytedance.common.utility.compat.EditorCompat (not served by any registry):
// writes a SharedPreferences editor's changes without blocking the caller.
package com.bytedance.common.utility.compat;

import android.content.SharedPreferences;

public class EditorCompat {

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
