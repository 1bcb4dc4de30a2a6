/*
 * For each action id, used as the sparse array's key, holds a map from item to a Boolean state;
 * the array stays null until a caller assigns it.
 */
package com.ss.android.article.base.utils;

import android.support.v4.util.SparseArrayCompat;

import java.util.HashMap;

/**
 * Remembers, per action id, which items an action was sent for and its state.
 */
public class ActionSendRecorder<T> {
    public SparseArrayCompat<HashMap<T, Boolean>> actionStates;
}
