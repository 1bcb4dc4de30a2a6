package com.ss.android.cache;

/**
 * Marks an item type that has an in-memory table of items of type T; DbHelper writes item state
 * only for types whose table exists.
 */
public class ItemTable<T> {
}
