/*
 * Common Parcelable base type for editor steps, with string type keys for sticker, prettify and
 * online filter.
 */
package com.ss.android.bling.editor.action;

import android.os.Parcelable;

public abstract class EditorAction implements Parcelable {

    public EditorAction() {
    }

    public static final String STICKER = "sticker";
    public static final String PRETTIFY = "prettify";
    public static final String ONLINEFILTER = "prisma";
}
