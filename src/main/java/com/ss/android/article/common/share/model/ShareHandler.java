/*
 * Generic over the item type; the extra arguments are untyped varargs whose meaning each handler
 * decides.
 */
package com.ss.android.article.common.share.model;

/**
 * Shares one kind of item to one target; true when the item was handed on.
 */
public interface ShareHandler<T> {
    boolean handle(T item, Object... extras);
}
