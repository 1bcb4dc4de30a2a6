/*
 * Lets an item supply a key for duplicate detection and opt out of it.
 */
package com.ss.android.newmedia.widget;

public interface Dedupable {
    boolean skipDedup();

    String getItemKey();
}
