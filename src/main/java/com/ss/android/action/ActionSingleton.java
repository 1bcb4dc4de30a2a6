/*
 * Holds one eagerly created instance, built in the static initializer and returned by getInstance.
 */
package com.ss.android.action;

import com.bumptech.glide.b.h;

public final class ActionSingleton implements h
{

    private static ActionSingleton instance;

    static
    {
        instance = new ActionSingleton();
    }
    
    public static ActionSingleton getInstance()
    {
        return instance;
    }
}
