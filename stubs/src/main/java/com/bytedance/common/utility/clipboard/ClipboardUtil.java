// Replaces the maker's com.bytedance.common.utility.clipboard.ClipboardUtil (not served by any
// registry): puts text on the system clipboard.
package com.bytedance.common.utility.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static void copyText(Context context, String label, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    public static void copy(Context context, String label, String text) {
        copyText(context, label, text);
    }
}
