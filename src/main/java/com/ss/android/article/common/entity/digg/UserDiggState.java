/*
 * A single flag, false until set, that holds one item's digg state.
 */
package com.ss.android.article.common.entity.digg;

/**
 * Whether the user has digged (liked) an item, as remembered by the app.
 */
public class UserDiggState {
    public boolean digged;
}
