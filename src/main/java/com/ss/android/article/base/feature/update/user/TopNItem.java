/*
 * Holds one cached entry's JSON text, null until a caller sets it.
 */
package com.ss.android.article.base.feature.update.user;

/**
 * One of the first entries of an update list as kept in the list's cache: the entry's JSON.
 */
public final class TopNItem {
    public String json;
}
