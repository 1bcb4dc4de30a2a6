/*
 * Supplies an AppDataBase subtype through a single get call.
 */
package com.ss.android.newmedia;

public interface ItemProvider<T extends AppDataBase> {
    T get();
}
